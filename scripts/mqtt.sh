#!/usr/bin/env bash
# The MQTT broker (stubs/mqtt/mosquitto.conf) in the foreground, for a caller that kills it when done.
# Its password file is made from the app's mqtt_user and mqtt_pass strings.
set -euo pipefail
cd "$(dirname "$0")/.."
str() { sed -n "s:.*<string name=\"$1\">\(.*\)</string>.*:\1:p" src/main/res/values/strings.xml; }
mkdir -p target/mqtt
rm -f target/mqtt/passwd
mosquitto_passwd -b -c target/mqtt/passwd "$(str mqtt_user)" "$(str mqtt_pass)"
exec mosquitto -c stubs/mqtt/mosquitto.conf >target/mqtt/broker.log 2>&1
