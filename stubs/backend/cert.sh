#!/bin/bash
# Makes the backend replacement's key and a trust store holding its certificate, for every host in stubs/backend/hosts.
set -euo pipefail
D=$1; H=$(dirname "$0")/hosts
[ -f "$D/truststore.jks" ] && exit 0
mkdir -p "$D"
SAN=$(awk '!/^#/ && NF {printf "%sdns:%s", (n++ ? "," : ""), $2}' "$H")
keytool -genkeypair -keystore "$D/keystore.jks" -storepass changeit -keypass changeit -alias backend \
  -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend -ext "san=$SAN" >/dev/null 2>&1
keytool -exportcert -keystore "$D/keystore.jks" -storepass changeit -alias backend -file "$D/backend.cer" >/dev/null 2>&1
keytool -importcert -noprompt -keystore "$D/truststore.jks" -storepass changeit -alias backend -file "$D/backend.cer" >/dev/null 2>&1
