#!/bin/bash
# Runs a plain-Java example: examples/run.sh urs MOBILE [URS_SERVER]
#                            examples/run.sh epay request | banks 'JSON array of banks'
# Builds the project into $BUILD_DIR (default /tmp/build-example), compiles examples/NAME/ and runs its
# class under Robolectric; the example starts the stand-ins it needs (stubs/) in the same process.
set -euo pipefail
cd "$(dirname "$0")/.."
name=$1; shift
B=${BUILD_DIR:-/tmp/build-example}
mvn -q -B test-compile -Dbuild.dir="$B"
mvn -q -B dependency:build-classpath -Dbuild.dir="$B" -Dmdep.includeScope=test -Dmdep.outputFile="$B/example-cp.txt" >/dev/null
CP="$B/classes:$B/test-classes:$(cat "$B/example-cp.txt")"
mkdir -p "$B/example-classes"
javac -nowarn -encoding UTF-8 -d "$B/example-classes" -cp "$CP" examples/"$name"/*.java
exec java -cp "$B/example-classes:$CP" "$(basename examples/"$name"/*.java .java)" "$@"
