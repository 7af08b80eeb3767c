/*
 * Reads a coin balance and currency name from the packet's JSON, then passes both to the social
 * manager when the packet is handled.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

/** A new coin balance and the currency's name. */
public final class CoinsPacket extends Packet {

    private int coins;
    private String name;

    @Override
    public void read(JsonObject data) {
        coins = (int) getLong(data, "coins", 0L);
        name = getString(data, "name", null);
    }

    @Override
    public void handle(SocketManager socket) {
        Welsaro.INSTANCE.getSocialManager().setCoins(coins, name);
    }
}
