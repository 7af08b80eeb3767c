package com.welsaro.g;

import com.google.gson.JsonObject;

/** The server's order to close the game, with the message to show first. */
public final class IntegrityBlockPacket extends dw {

    private JsonObject order;

    @Override
    public void read(JsonObject data) {
        order = data;
    }

    @Override
    public void handle(dt socket) {
        d.INSTANCE.getIntegrityMonitor().onBlock(order);
    }
}
