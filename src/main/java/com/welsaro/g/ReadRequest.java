package com.welsaro.g;

import com.google.gson.JsonObject;

import java.util.UUID;

/** Tells the server the conversation with a friend has been read. */
public final class ReadRequest extends Packet {

    /**
     * This is the only field written to the packet.
     */
    private final UUID friend;

    public ReadRequest(UUID friend) {
        this.friend = friend;
    }

    @Override
    public void write(JsonObject data) {
        putUuid(data, "friend", friend);
    }
}
