#!/bin/sh
# Replacement for the app's backend server, which can't be had: makes the TLS key and certificate of
# stubs/server/java/backend/Backend.java for every host of stubs/server/hosts (as SAN names), and a
# truststore holding that certificate, under target/backend-tls/ (run by the build, phase
# generate-test-resources; does nothing when both files exist). The JVM gets
#   -Djavax.net.ssl.trustStore=target/backend-tls/truststore.p12 -Djavax.net.ssl.trustStorePassword=backend-tls
set -e
cd "$(dirname "$0")/../.."
OUT=target/backend-tls
PASS=backend-tls
[ -f $OUT/server.p12 ] && [ -f $OUT/truststore.p12 ] && exit 0
mkdir -p $OUT
rm -f $OUT/server.p12 $OUT/server.crt $OUT/truststore.p12
SAN=$(grep -v '^#' stubs/server/hosts | tr -s ' \t' '\n' | grep '[a-z]' | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
  -keystore $OUT/server.p12 -storepass $PASS -keypass $PASS \
  -dname "CN=backend.example, O=Backend replacement" -ext "SAN=$SAN" -noprompt
keytool -exportcert -alias backend -keystore $OUT/server.p12 -storepass $PASS -rfc -file $OUT/server.crt
keytool -importcert -alias backend -file $OUT/server.crt -storetype PKCS12 \
  -keystore $OUT/truststore.p12 -storepass $PASS -noprompt
