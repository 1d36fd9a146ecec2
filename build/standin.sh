#!/usr/bin/env bash
# Settings that point the code's fixed host names at the stand-in server (stubs/standin/server) on
# this machine, made once into target/standin/:
#   hosts          for -Djdk.net.hosts.file: the names the code calls, at 127.0.0.1
#   server.p12     the server's key and certificate (names: those hosts), for -Djavax.net.ssl.keyStore
#   truststore.p12 that certificate alone, for -Djavax.net.ssl.trustStore
# Password of both stores: standin.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/standin
names="google.com editor-backend.example ip-api.com api.example functions.example reports.example links.example"
mkdir -p "$out"
echo "127.0.0.1 localhost $(hostname) $names" > "$out/hosts"
# made anew when the names (the certificate's names) change
if [ "$(cat "$out/names" 2>/dev/null)" != "$names" ]; then
    keytool=keytool
    [ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/keytool" ] && keytool=$JAVA_HOME/bin/keytool
    rm -f "$out/server.p12" "$out/server.crt" "$out/truststore.p12"
    "$keytool" -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass standin \
        -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=Stand-in server" \
        -ext "SAN=$(echo "$names" | sed 's/\([^ ]*\)/dns:\1/g; s/ /,/g')"
    "$keytool" -exportcert -keystore "$out/server.p12" -storepass standin -alias standin -file "$out/server.crt"
    "$keytool" -importcert -noprompt -keystore "$out/truststore.p12" -storetype PKCS12 -storepass standin \
        -alias standin -file "$out/server.crt"
    echo "$names" > "$out/names"
fi
