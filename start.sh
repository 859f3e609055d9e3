#!/usr/bin/env bash
# Starts the program: builds it, then boots the app under Robolectric with the backend replacement
# running, as a launcher does. Options --agree, --tenant=CODE, --login=USER:PASSWORD answer the screens that
# ask; then an activity (e.g. ui.DeveloperActivity) and extras key=value open that screen, as am start does.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=9 \
  -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=9 "-Dhttp.nonProxyHosts=localhost|127.0.0.1" \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" cn.com.garrolix.oneapps.start.Start "$@"
