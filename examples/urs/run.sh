#!/bin/bash
# Runs the URS login example: examples/urs/run.sh MOBILE [URS_SERVER]
# Builds the project into $BUILD_DIR (default /tmp/build-urs-example), compiles the example and runs it
# under Robolectric; without URS_SERVER it starts the URS stand-in (stubs/urs) in the same process.
set -euo pipefail
cd "$(dirname "$0")/../.."
B=${BUILD_DIR:-/tmp/build-urs-example}
mvn -q -B test-compile -Dbuild.dir="$B"
mvn -q -B dependency:build-classpath -Dbuild.dir="$B" -Dmdep.includeScope=test -Dmdep.outputFile="$B/example-cp.txt" >/dev/null
CP="$B/classes:$B/test-classes:$(cat "$B/example-cp.txt")"
mkdir -p "$B/example-classes"
javac -nowarn -encoding UTF-8 -d "$B/example-classes" -cp "$CP" examples/urs/UrsLoginExample.java
exec java -cp "$B/example-classes:$CP" UrsLoginExample "$@"
