package com.welsaro.g;

import com.google.gson.JsonObject;

/** How many players are on Welsaro right now. */
public final class OnlineCountPacket extends Packet {

    private int count;

    @Override
    public void read(JsonObject data) {
        count = (int) getLong(data, "count", -1L);
    }

    @Override
    public void handle(SocketManager socket) {
        Welsaro.INSTANCE.getSocialManager().setOnlineCount(count);
    }
}
