package com.welsaro.g;

import com.google.gson.JsonObject;

/** The integrity scan's rules; their arrival starts the scan. */
public final class IntegrityRulesPacket extends Packet {

    private JsonObject rules;

    @Override
    public void read(JsonObject data) {
        // The object is kept as it arrived; onRules reads it.
        rules = data;
    }

    @Override
    public void handle(SocketManager socket) {
        Welsaro.INSTANCE.getIntegrityMonitor().onRules(rules);
    }
}
