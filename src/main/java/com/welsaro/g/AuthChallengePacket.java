package com.welsaro.g;

import com.google.gson.JsonObject;

/** The server's challenge after the socket opens; answered with the join packet. */
public final class AuthChallengePacket extends Packet {

    private String serverId;

    @Override
    public void read(JsonObject data) {
        serverId = getString(data, "serverId", "");
    }

    /** Async: answering blocks on the Mojang session join over HTTPS. */
    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public void handle(SocketManager socket) {
        socket.authenticate(serverId);
    }
}
