#!/usr/bin/env bash
# The start (README "Start"): builds if needed, then runs the app under Robolectric with the
# stand-ins serving FOLDER as the storage box; commands come one a line from standard input.
# Usage: tools/start.sh FOLDER   (JAVA_OPTS may add -D settings, e.g. -Dstart.activity=CLASS)
set -euo pipefail
[ $# -eq 1 ] && [ -d "$1" ] || { echo "usage: tools/start.sh FOLDER" >&2; exit 2; }
folder=$(cd "$1" && pwd)
cd "$(dirname "$0")/.."
cp=target/classpath.txt
if [ ! -f "$cp" ] || [ -n "$(find pom.xml src stubs tools -newer "$cp" -print -quit)" ]; then
    mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile="$cp" >&2 </dev/null
    touch "$cp"
fi
exec java ${JAVA_OPTS:-} -cp "target/test-classes:target/classes:$(cat "$cp")" \
    -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=tools/hosts standin.Start "$folder"
