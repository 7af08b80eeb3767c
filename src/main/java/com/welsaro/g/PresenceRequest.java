package com.welsaro.g;

import com.google.gson.JsonObject;

/** Where we are: "menu", or "ingame" with the server address (null in singleplayer). */
public final class PresenceRequest extends Packet {

    private final String state;
    private final String server;

    public PresenceRequest(String state, String server) {
        this.state = state;
        this.server = server;
    }

    @Override
    public void write(JsonObject data) {
        data.addProperty("state", state);
        data.addProperty("server", server);
    }
}
