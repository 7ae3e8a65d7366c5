#!/bin/bash
# Runs the epay example: examples/epay/run.sh request
#                        examples/epay/run.sh banks 'JSON array of banks'
# Builds the project into $BUILD_DIR (default /tmp/build-epay-example), compiles the example and runs it
# under Robolectric, against the epay stand-in (stubs/epayserver) started in the same process.
set -euo pipefail
cd "$(dirname "$0")/../.."
B=${BUILD_DIR:-/tmp/build-epay-example}
mvn -q -B test-compile -Dbuild.dir="$B"
mvn -q -B dependency:build-classpath -Dbuild.dir="$B" -Dmdep.includeScope=test -Dmdep.outputFile="$B/example-cp.txt" >/dev/null
CP="$B/classes:$B/test-classes:$(cat "$B/example-cp.txt")"
mkdir -p "$B/example-classes"
javac -nowarn -encoding UTF-8 -d "$B/example-classes" -cp "$CP" examples/epay/EpayExample.java
exec java -cp "$B/example-classes:$CP" EpayExample "$@"
