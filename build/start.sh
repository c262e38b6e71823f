#!/bin/sh
# The start command: builds the app, then runs the stand-in back end and the app under Robolectric,
# driven by one command a line on standard input (see README.md).
set -e
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stderr \
  -cp target/test-classes:target/classes:$(cat target/classpath.txt) host.Start 2>target/start.log
