#!/bin/sh
# Makes the backend stand-in's TLS key (server.p12) and a trust store holding its certificate
# (truststore.p12) in <out>, for every name in <hosts>. Skipped while both are newer than <hosts>.
# Usage: standin-cert.sh <hosts file> <out dir> <keytool>
set -e
hosts=$1 out=$2 keytool=$3
[ "$out/truststore.p12" -nt "$hosts" ] && [ "$out/server.p12" -nt "$hosts" ] && exit 0
mkdir -p "$out"
rm -f "$out/server.p12" "$out/truststore.p12"
san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' "$hosts")ip:127.0.0.1
"$keytool" -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
    -ext "SAN=$san" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
"$keytool" -exportcert -alias standin -keystore "$out/server.p12" -storepass changeit -rfc -file "$out/standin.crt"
"$keytool" -importcert -noprompt -alias standin -file "$out/standin.crt" \
    -keystore "$out/truststore.p12" -storetype PKCS12 -storepass changeit
