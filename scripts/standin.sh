#!/usr/bin/env bash
# The stand-in for the merchant's HTTP API (stubs/server), run from the project's root as root (ports 443 and 80).
#   prepare  make target/standin/server.p12 and truststore.p12 (password changeit) if missing, compile the server
#   start    prepare, start it in the background (log target/standin/server.log), wait until both ports accept
#   run      prepare, run it in the foreground (for a caller that kills it when done)
#   stop     kill the one started by start
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=target/standin
GSON="$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar"
ZXING="$HOME/.m2/repository/com/google/zxing/core/3.5.3/core-3.5.3.jar"
JAVA_RUN=(java -Dfile.encoding=UTF-8 -Dsun.stdout.encoding=UTF-8 -cp "$OUT/classes:$GSON:$ZXING" StandIn stubs/server/seed.json "$OUT/server.p12")

prepare() {
  mkdir -p "$OUT"
  if [ ! -f "$OUT/server.p12" ] || [ ! -f "$OUT/truststore.p12" ]; then
    rm -f "$OUT/server.p12" "$OUT/truststore.p12"
    # The SAN lists every name of the hosts file (localhost among them) and 127.0.0.1.
    san=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' stubs/server/hosts)ip:127.0.0.1
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=openapi.paygate.example" \
      -ext "SAN=$san" -keystore "$OUT/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias standin -keystore "$OUT/server.p12" -storepass changeit -rfc -file "$OUT/standin.pem"
    keytool -importcert -noprompt -alias standin -file "$OUT/standin.pem" -keystore "$OUT/truststore.p12" \
      -storetype PKCS12 -storepass changeit
  fi
  [ -f "$GSON" ] || mvn -q dependency:get -Dartifact=com.google.code.gson:gson:2.10.1
  rm -rf "$OUT/classes"
  javac -encoding UTF-8 -d "$OUT/classes" -cp "$GSON:$ZXING" stubs/server/*.java
}

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

case "${1:-}" in
  prepare) prepare ;;
  start)
    prepare
    if [ -f "$OUT/server.pid" ] && kill -0 "$(cat "$OUT/server.pid")" 2>/dev/null; then
      echo "stand-in already running (pid $(cat "$OUT/server.pid"))"; exit 0
    fi
    nohup "${JAVA_RUN[@]}" >"$OUT/server.log" 2>&1 &
    echo $! >"$OUT/server.pid"
    for _ in $(seq 1 150); do
      if port_open 443 && port_open 80; then echo "stand-in running (pid $(cat "$OUT/server.pid"))"; exit 0; fi
      kill -0 "$(cat "$OUT/server.pid")" 2>/dev/null || break
      sleep 0.2
    done
    echo "stand-in did not open 127.0.0.1:443 and :80; its log:" >&2; cat "$OUT/server.log" >&2; exit 1 ;;
  run) prepare; exec "${JAVA_RUN[@]}" >"$OUT/server.log" 2>&1 ;;
  stop)
    if [ -f "$OUT/server.pid" ]; then kill "$(cat "$OUT/server.pid")" 2>/dev/null || true; rm -f "$OUT/server.pid"; fi ;;
  *) echo "usage: $0 prepare|start|run|stop" >&2; exit 2 ;;
esac
