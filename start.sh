#!/usr/bin/env bash
# 启动: MariaDB (首次载入 schema.sql)、stubs/ 中的外部服务替身、Jetty 端口 8080
set -e
cd "$(dirname "$0")"
if ! mariadb -uroot -h127.0.0.1 -e 'select 1' >/dev/null 2>&1; then
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
  for i in $(seq 30); do mariadb -uroot -h127.0.0.1 -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
fi
if ! mariadb -uroot -h127.0.0.1 -e 'use fenrador' 2>/dev/null; then
  mariadb -uroot -h127.0.0.1 -e 'create database fenrador default charset utf8mb4'
  mariadb -uroot -h127.0.0.1 fenrador < src/main/resources/sql/schema.sql
fi
python3 stubs/ys7_stub.py & python3 stubs/weather_stub.py & python3 stubs/ykyt_stub.py &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
MAVEN_OPTS="-Duser.timezone=Asia/Shanghai $MAVEN_OPTS" mvn -q -B jetty:run
