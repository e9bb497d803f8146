#!/usr/bin/env bash
# Starts the web server (default, or "server") or the console walk ("walk") on the core's
# stand-in, from the working folder target/aegis-core where JNIWrap.dll lies. Builds first if
# the build has not run. AEGIS_STANDIN_DATA names another data file. The selfcare client trusts
# the certificate of the cabinet's stand-in.
set -e
top=$(cd "$(dirname "$0")/../.." && pwd)
if [ ! -f "$top/target/aegis-core/JNIWrap.dll" ] || [ ! -f "$top/target/classpath.txt" ]; then
  (cd "$top" && mvn -q -B -DskipTests package)
fi
case "${1:-server}" in
  server) main=ru.renvorix.aegis.server.AegisWebServer ;;
  walk) main=ru.renvorix.aegis.JNICoreWrap.AegisJNI ;;
  *) echo "usage: $0 [server|walk]" >&2; exit 2 ;;
esac
cd "$top/target/aegis-core"
exec java -cp "../classes:../test-classes:$(cat ../classpath.txt)" \
  -Daegis.standin.data="${AEGIS_STANDIN_DATA:-$top/stubs/aegis-core/site.json}" \
  -Djavax.net.ssl.trustStore="$top/stubs/selfcare-cabinet/cabinet_trust" \
  -Djavax.net.ssl.trustStorePassword=cabinet-stand-in -Djavax.net.ssl.trustStoreType=PKCS12 "$main"
