#!/bin/sh
# Starts the stand-in of a Minecraft game server (stubs/src/main/java/stubs/server) on the given port
# (default 25565): the game's Multiplayer joins it at localhost:<port> (or mc.hypixel.net, which
# stubs/services.hosts maps to this machine). It holds the connections open and speaks no protocol.
# Usage: stubs/server.sh [port]
set -e
cd "$(dirname "$0")/.."
exec java stubs/src/main/java/stubs/server/GameServer.java "${1:-25565}"
