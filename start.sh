#!/usr/bin/env bash
# Starts the app under Robolectric, then follows the commands typed on standard input (see README).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Dzalnorio.api.url=http://127.0.0.1:18765/ -Dzalnorio.media.url=http://127.0.0.1:18765/files -Dfile.encoding=UTF-8 --add-opens=java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.zalnorio.dev.RunApp
