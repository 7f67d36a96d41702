#!/usr/bin/env bash
# The start: runs the stand-in server (stubs/server) on 127.0.0.1:$PORT, then the app under
# Robolectric from its launcher intent on the device state in stubs/server/data/device.json,
# and prints what the home screen shows.
set -eu
cd "$(dirname "$0")"
PORT="${PORT:-8089}"
java stubs/server/StandInServer.java stubs/server/data "$PORT" &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 100); do (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break; sleep 0.1; done
mvn -B test -Dtest=HomeStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dpanel.url="http://127.0.0.1:$PORT/" -Ddevice.data=stubs/server/data/device.json
