#!/usr/bin/env python3
"""Stand-in for the weather service (ApiUtil.getWeatherByPlantId).

Listens on 127.0.0.1 and answers GET <any path>?location=...&ak=... with the JSON shape that
PlantInfoServiceImpl reads: {status:"success", results:[{currentCity, weather_data:[3 days of
{date, dayPictureUrl, nightPictureUrl, weather, wind, temperature}]}]}. The weather is computed
from the location (the same location always gets the same weather); the dates are today and the
next two days. A wrong key gets status "INVALID_AK", a missing location "NO_LOCATION".

  python3 stubs/weather_stub.py [--port 18082] [--ak KEY]

Defaults match config.properties (WEATHER_URL, BAIDU_APP_AK); the key may also come from the
environment variable BAIDU_APP_AK.
"""
import argparse
import datetime
import hashlib
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

KINDS = [("晴", "qing"), ("多云", "duoyun"), ("阴", "yin"), ("小雨", "xiaoyu"),
         ("中雨", "zhongyu"), ("雷阵雨", "leizhenyu"), ("小雪", "xiaoxue")]
WINDS = ["微风", "东风3-4级", "南风3-4级", "西风微风", "北风4-5级"]
WEEKDAYS = ["周一", "周二", "周三", "周四", "周五", "周六", "周日"]


def weather(location, port):
    h = hashlib.sha256(location.encode("utf-8")).digest()
    today = datetime.date.today()
    days = []
    for i in range(3):
        kind, pic = KINDS[h[i] % len(KINDS)]
        high = 5 + h[3 + i] % 30
        low = high - 3 - h[6 + i] % 10
        day = today + datetime.timedelta(days=i)
        date = WEEKDAYS[day.weekday()]
        if i == 0:
            date += " %02d月%02d日 (实时：%d℃)" % (day.month, day.day, low + h[9] % (high - low + 1))
        base = "http://127.0.0.1:%d/images/weather" % port
        days.append({"date": date, "dayPictureUrl": "%s/day/%s.png" % (base, pic),
                     "nightPictureUrl": "%s/night/%s.png" % (base, pic), "weather": kind,
                     "wind": WINDS[h[12 + i] % len(WINDS)], "temperature": "%d ~ %d℃" % (high, low)})
    return {"error": 0, "status": "success", "date": today.isoformat(),
            "results": [{"currentCity": location, "pm25": str(20 + h[15] % 150), "weather_data": days}]}


def make_handler(ak, port):
    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            query = {k: v[0] for k, v in parse_qs(urlparse(self.path).query).items()}
            if query.get("ak") != ak:
                body = {"error": 1, "status": "INVALID_AK", "message": "ak 无效"}
            elif not query.get("location"):
                body = {"error": 2, "status": "NO_LOCATION", "message": "缺少 location"}
            else:
                body = weather(query["location"], port)
            data = json.dumps(body, ensure_ascii=False).encode("utf-8")
            self.send_response(200)
            self.send_header("Content-Type", "application/json;charset=UTF-8")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

    return Handler


def main():
    ap = argparse.ArgumentParser(description="stand-in for the weather service")
    ap.add_argument("--port", type=int, default=18082)
    ap.add_argument("--ak", default=os.environ.get("BAIDU_APP_AK", "fenrador-dev-ak"))
    args = ap.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), make_handler(args.ak, args.port))
    print("weather stand-in on 127.0.0.1:%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
