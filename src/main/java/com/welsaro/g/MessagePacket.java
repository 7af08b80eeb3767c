package com.welsaro.g;

import com.google.gson.JsonObject;

/** A direct message to us, or the echo of one we sent. */
public final class MessagePacket extends Packet {

    private Message message;
    private String fromName;

    @Override
    public void read(JsonObject data) {
        message = readMessage(data);
        // A missing sender name shows as "Friend".
        fromName = getString(data, "fromName", "Friend");
    }

    /** Reads {id, time, from, to, text}; history pages use the same fields. */
    static Message readMessage(JsonObject data) {
        // A missing id or text becomes "", and a missing time becomes 0.
        return new Message(getString(data, "id", ""), getLong(data, "time", 0L),
                getUuid(data, "from"), getUuid(data, "to"), getString(data, "text", ""));
    }

    @Override
    public void handle(SocketManager socket) {
        Welsaro.INSTANCE.getSocialManager().onMessage(message, fromName);
    }
}
