#!/bin/bash
# Starts the stand-in Minecraft 1.8.9 (LaunchWrapper + the real Mixin + the host stand-in in stubs/)
# with the Welsaro mod, game directory run/ in the checkout. Builds first when the sources changed,
# installs LWJGL 2's natives and an X server when missing (as root), and runs under Xvfb when no
# DISPLAY is set. The environment is passed through (WELSARO_SELFTEST=1 runs the self test);
# extra arguments go to the game (e.g. --username Name); JAVA_OPTS adds JVM flags
# (e.g. JAVA_OPTS="-Dstubs.sound.microphone=mic.pcm -Dstubs.sound.speaker=out.pcm").
set -euo pipefail
cd "$(dirname "$0")/.."

PACKAGES="liblwjgl-java-jni xvfb xauth x11-xserver-utils libgl1-mesa-dri"
MISSING=""
for package in $PACKAGES; do
    dpkg -s "$package" >/dev/null 2>&1 || MISSING="$MISSING $package"
done
if [ -n "$MISSING" ]; then
    if [ "$(id -u)" != 0 ]; then
        echo "Missing packages:$MISSING (install them with: sudo apt-get install$MISSING)" >&2
        exit 1
    fi
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends $MISSING
fi

STAMP=target/run-build.stamp
if [ ! -f "$STAMP" ] || [ -n "$(find pom.xml src/main stubs/src/main -newer "$STAMP" -print -quit)" ]; then
    mvn -B -q -DskipTests compile dependency:build-classpath \
        -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
    touch "$STAMP"
fi

mkdir -p run
CP="target/classes:$(cat target/classpath.txt)"
# WELSARO_SERVER=ws://localhost:<port> points the client at another backend: a copy of the built
# welsaro.properties (keeping its version) with that server, first on the class path.
if [ -n "${WELSARO_SERVER:-}" ]; then
    mkdir -p target/run-server
    sed "s|^server=.*|server=$WELSARO_SERVER|" target/classes/welsaro.properties > target/run-server/welsaro.properties
    CP="target/run-server:$CP"
fi
# Once stubs/services.sh has made its keys, the host names it answers resolve to it and its
# certificate is trusted; the game starts alike when it is not running.
SERVICES=()
if [ -f target/services/truststore.p12 ]; then
    SERVICES=(-Djdk.net.hosts.file=stubs/services.hosts -Djavax.net.ssl.trustStore=target/services/truststore.p12
        -Djavax.net.ssl.trustStorePassword=changeit)
fi
GAME=(java ${JAVA_OPTS:-} -Djava.library.path=/usr/lib/jni "${SERVICES[@]}" -cp "$CP"
    net.minecraft.launchwrapper.Launch
    --tweakClass org.spongepowered.asm.launch.MixinTweaker --mixin mixins.welsaro.json --gameDir run "$@")
if [ -z "${DISPLAY:-}" ]; then
    exec xvfb-run -a -s "-screen 0 1280x720x24" "${GAME[@]}"
fi
exec "${GAME[@]}"
