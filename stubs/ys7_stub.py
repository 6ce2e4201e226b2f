#!/usr/bin/env python3
"""Stand-in for the YS7 camera cloud (the token and camera-list calls of UpdateYSToken).

Listens on 127.0.0.1. POST /api/lapp/token/get (form appKey, appSecret) issues a token only for
the key and secret it is configured with; POST /api/lapp/camera/list (form accessToken,
pageStart, pageSize) lists the cameras it holds for a token it issued. Anything else is
refused with a JSON error code.

  python3 stubs/ys7_stub.py [--port 18081] [--app-key KEY] [--app-secret SECRET]
                            [--camera SERIAL:NAME:STATUS ...]

Defaults match config.properties (YS_BASE_URL, YS_APP_KEY, YS_APP_SECRET); the key and secret
may also come from the environment variables YS_APP_KEY and YS_APP_SECRET.
"""
import argparse
import json
import os
import secrets
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

TOKEN_LIFE_MS = 7 * 24 * 3600 * 1000


def make_handler(app_key, app_secret, cameras):
    tokens = {}

    class Handler(BaseHTTPRequestHandler):
        def answer(self, obj):
            data = json.dumps(obj, ensure_ascii=False).encode("utf-8")
            self.send_response(200)
            self.send_header("Content-Type", "application/json;charset=UTF-8")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def do_POST(self):
            length = int(self.headers.get("Content-Length") or 0)
            form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
            path = urlparse(self.path).path
            if path == "/api/lapp/token/get":
                if form.get("appKey") != app_key or form.get("appSecret") != app_secret:
                    return self.answer({"code": "10017", "msg": "appKey或appSecret错误"})
                token = "at." + secrets.token_hex(16)
                expire = int(time.time() * 1000) + TOKEN_LIFE_MS
                tokens[token] = expire
                return self.answer({"code": "200", "msg": "操作成功",
                                    "data": {"accessToken": token, "expireTime": expire}})
            if path == "/api/lapp/camera/list":
                if tokens.get(form.get("accessToken"), 0) < time.time() * 1000:
                    return self.answer({"code": "10002", "msg": "accessToken异常或过期"})
                try:
                    start, size = int(form.get("pageStart", 0)), int(form.get("pageSize", 10))
                except ValueError:
                    return self.answer({"code": "10001", "msg": "参数错误"})
                page = cameras[start * size:(start + 1) * size]
                return self.answer({"code": "200", "msg": "操作成功",
                                    "page": {"total": len(cameras), "page": start, "size": size},
                                    "data": page})
            self.answer({"code": "10001", "msg": "接口不存在"})

    return Handler


def parse_camera(text):
    serial, name, status = text.split(":", 2)
    return {"deviceSerial": serial, "deviceName": name, "channelNo": 1, "channelName": name,
            "status": int(status)}


def main():
    ap = argparse.ArgumentParser(description="stand-in for the YS7 camera cloud")
    ap.add_argument("--port", type=int, default=18081)
    ap.add_argument("--app-key", default=os.environ.get("YS_APP_KEY", "fenrador-dev-key"))
    ap.add_argument("--app-secret", default=os.environ.get("YS_APP_SECRET", "fenrador-dev-secret"))
    ap.add_argument("--camera", action="append",
                    help="SERIAL:NAME:STATUS (status 1 online, 0 offline), repeatable")
    args = ap.parse_args()
    cameras = [parse_camera(c) for c in (args.camera or ["C10000001:大门:1", "C10000002:配电房:0"])]
    server = ThreadingHTTPServer(("127.0.0.1", args.port), make_handler(args.app_key, args.app_secret, cameras))
    print("ys7 stand-in on 127.0.0.1:%d, %d cameras" % (args.port, len(cameras)), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
