package com.welsaro.g;

import com.google.gson.JsonObject;

/** The join packet: answers the auth challenge with who we are. */
public final class JoinPacket extends Packet {

    private final String name;
    private final String uuid;
    private final String serverId;

    /** The uuid is dashed, or "" when the session has none. */
    public JoinPacket(String name, String uuid, String serverId) {
        this.name = name;
        this.uuid = uuid;
        this.serverId = serverId;
    }

    @Override
    public void write(JsonObject data) {
        data.addProperty("name", name);
        data.addProperty("uuid", uuid);
        data.addProperty("serverId", serverId);
    }
}
