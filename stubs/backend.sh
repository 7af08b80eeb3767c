#!/bin/sh
# Starts the stand-in of the Welsaro backend (stubs/src/main/java/stubs/backend) on localhost:8080,
# compiling it first when its sources changed. Usage: stubs/backend.sh [data.json] [port]
# Console commands (help, players, block <name>, ban <name>, ...) can be typed into its input.
# It asks the session service of stubs/services.sh whether each player joined (hasJoined), reaching
# it as stubs/run.sh's game does: the host names of stubs/services.hosts and the truststore that
# stubs/services.sh makes.
set -e
cd "$(dirname "$0")/.."
GSON="$HOME/.m2/repository/com/google/code/gson/gson/2.2.4/gson-2.2.4.jar"
[ -f "$GSON" ] || mvn -q -B dependency:get -Dartifact=com.google.code.gson:gson:2.2.4
OUT=target/backend-stand-in
SRC=stubs/src/main/java/stubs/backend
if [ ! -f "$OUT/stubs/backend/Backend.class" ] || [ -n "$(find "$SRC" -newer "$OUT/stubs/backend/Backend.class")" ]; then
    mkdir -p "$OUT"
    javac --release 8 -nowarn -encoding UTF-8 -cp "$GSON" -d "$OUT" "$SRC"/*.java
fi
exec java -Djava.awt.headless=true -Djdk.net.hosts.file=stubs/services.hosts \
    -Djavax.net.ssl.trustStore=target/services/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit -cp "$OUT:$GSON" stubs.backend.Backend "${1:-stubs/backend.json}" "${2:-8080}"
