#!/bin/sh
# Starts the stand-in of the HTTPS services the client calls by fixed host name (Mojang's session
# join, the Minecraft skin API, mc-heads.net, Spotify: stubs/src/main/java/stubs/services) on port
# 443, compiling it first when its sources changed. Makes its certificate with keytool when missing
# (names of stubs/services.hosts as SANs) and a truststore holding it: stubs/run.sh then passes the
# game -Djdk.net.hosts.file=stubs/services.hosts and that truststore.
set -e
cd "$(dirname "$0")/.."
DIR=target/services
GSON="$HOME/.m2/repository/com/google/code/gson/gson/2.2.4/gson-2.2.4.jar"
[ -f "$GSON" ] || mvn -q -B dependency:get -Dartifact=com.google.code.gson:gson:2.2.4
OUT=target/services-stand-in
SRC="stubs/src/main/java/stubs/services stubs/src/main/java/stubs/spotify"
if [ ! -f "$OUT/stubs/services/Services.class" ] || [ -n "$(find $SRC -newer "$OUT/stubs/services/Services.class")" ]; then
    mkdir -p "$OUT"
    javac --release 8 -nowarn -encoding UTF-8 -cp "$GSON" -d "$OUT" stubs/src/main/java/stubs/services/*.java \
        stubs/src/main/java/stubs/spotify/*.java
fi
mkdir -p "$DIR"
if [ ! -f "$DIR/truststore.p12" ]; then
    SAN=$(awk '/^#/ { next } { for (i = 3; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/services.hosts)
    keytool -genkeypair -alias services -keyalg RSA -keysize 2048 -validity 3650 -dname CN=services-stand-in \
        -ext "SAN=$SAN" -keystore "$DIR/keystore.p12" -storetype PKCS12 -storepass changeit
    keytool -exportcert -alias services -keystore "$DIR/keystore.p12" -storepass changeit -rfc -file "$DIR/services.crt"
    keytool -importcert -noprompt -alias services -file "$DIR/services.crt" -keystore "$DIR/truststore.p12" \
        -storetype PKCS12 -storepass changeit
fi
exec java -Djava.awt.headless=true -Djavax.net.ssl.keyStore="$DIR/keystore.p12" -Djavax.net.ssl.keyStorePassword=changeit \
    -Dstubs.spotify.tracks=stubs/spotify.json -cp "$OUT:$GSON" stubs.services.Services
