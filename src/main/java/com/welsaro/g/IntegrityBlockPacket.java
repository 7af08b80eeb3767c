package com.welsaro.g;

import com.google.gson.JsonObject;

/** The server's order to close the game, with the message to show first. */
public final class IntegrityBlockPacket extends Packet {

    private JsonObject order;

    @Override
    public void read(JsonObject data) {
        // The object is kept as it arrived; onBlock reads it.
        order = data;
    }

    @Override
    public void handle(SocketManager socket) {
        Welsaro.INSTANCE.getIntegrityMonitor().onBlock(order);
    }
}
