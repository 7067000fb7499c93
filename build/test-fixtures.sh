#!/bin/sh
# Test and start fixtures, called by exec-maven-plugin in generate-test-resources. Needs: JAVA_HOME, BASEDIR, TARGET.
set -eu
: "${JAVA_HOME:?}" "${BASEDIR:?}" "${TARGET:?}"
mkdir -p "$TARGET/tmp"   # java.io.tmpdir of the test JVM (Robolectric unpacks its native runtime there)
# self-signed cert for 127.0.0.1 and a trust store holding it, made once per target/ (a running test or start keeps its cert)
TLS="$TARGET/tls"
KT="$JAVA_HOME/bin/keytool"
if [ ! -s "$TLS/truststore.p12" ]; then
rm -rf "$TLS" && mkdir -p "$TLS"
"$KT" -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext SAN=ip:127.0.0.1,dns:localhost -keystore "$TLS/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
"$KT" -exportcert -rfc -alias localhost -keystore "$TLS/server.p12" -storetype PKCS12 -storepass changeit -file "$TLS/server.crt"
"$KT" -importcert -noprompt -alias localhost -file "$TLS/server.crt" -keystore "$TLS/truststore.p12" -storetype PKCS12 -storepass changeit
fi
# stand-in for the native image decoder (stubs/native), built for this machine's arch
NAT="$TARGET/native"
mkdir -p "$NAT"
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  -o "$NAT/libImageDecoder.so" "$BASEDIR/stubs/native/ImageDecoder.c"
