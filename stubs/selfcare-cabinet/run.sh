#!/usr/bin/env bash
# Starts the personal cabinet's stand-in on the sample site's "cabinet_location" port, as a
# client of the web server's broker ("connect" port). Type commands on its standard input:
# password TYPE GUID NEW | info | down | up. Builds first if the build has not run.
set -e
here=$(cd "$(dirname "$0")" && pwd)
top=$(cd "$here/../.." && pwd)
if [ ! -f "$top/target/classpath.txt" ]; then
  (cd "$top" && mvn -q -B -DskipTests package)
fi
cd "$top/target"
exec java -cp "classes:test-classes:$(cat classpath.txt)" standin.cabinet.Cabinet \
  "${CABINET_PORT:-10443}" "${BROKER_URL:-tcp://localhost:61617}" "$here/cabinet_key"
