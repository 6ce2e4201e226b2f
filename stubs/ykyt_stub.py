#!/usr/bin/env python3
"""Stand-in for the remote-control service (IYkYtService, reached through Spring's Hessian proxy).

Listens on 127.0.0.1 and answers Hessian calls POSTed to any path: refreshCache() answers true;
any other method is answered with a Hessian fault (NoSuchMethodException). Only the tiny part
of the Hessian protocol that a no-argument call needs is spoken.

  python3 stubs/ykyt_stub.py [--port 18083]

The default port matches config.properties (YKYT_SERVICE_URL).
"""
import argparse
import struct
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

ANSWERS = {"refreshCache": b"T"}


def method_name(body):
    """Method of a Hessian call: 'c' major minor 'm' len16 name ... or 'H' 2 0 'C' string ..."""
    if body[:1] == b"c" and body[3:4] == b"m":
        size = struct.unpack(">H", body[4:6])[0]
        return body[6:6 + size].decode("utf-8")
    if body[:4] == b"H\x02\x00C":
        tag = body[4]
        if tag < 0x20:
            return body[5:5 + tag].decode("utf-8")
        if tag == ord("S"):
            size = struct.unpack(">H", body[5:7])[0]
            return body[7:7 + size].decode("utf-8")
    return None


def string2(text):
    data = text.encode("utf-8")
    if len(text) < 32:
        return bytes([len(text)]) + data
    return b"S" + struct.pack(">H", len(text)) + data


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        name = method_name(body)
        if name is not None and "__" in name:
            name = name.split("__")[0]
        if name in ANSWERS:
            reply = b"H\x02\x00R" + ANSWERS[name]
        else:
            reply = (b"H\x02\x00FH" + string2("code") + string2("NoSuchMethodException")
                     + string2("message") + string2("no such method: %s" % name) + b"Z")
        print("hessian call %s" % name, flush=True)
        self.send_response(200)
        self.send_header("Content-Type", "x-application/hessian")
        self.send_header("Content-Length", str(len(reply)))
        self.end_headers()
        self.wfile.write(reply)


def main():
    ap = argparse.ArgumentParser(description="stand-in for the remote-control service")
    ap.add_argument("--port", type=int, default=18083)
    args = ap.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("remote-control stand-in on 127.0.0.1:%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
