/*
 * Reads which cosmetic ids another player has equipped, keyed by that player's UUID, and hands
 * them to the cosmetic manager.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The cosmetics another player has equipped. */
public final class CosmeticsPacket extends Packet {

    private UUID player;
    private final List<String> equipped = new ArrayList<>();

    @Override
    public void read(JsonObject data) {
        player = getUuid(data, "uuid");
        AuthResultPacket.readList(data, "equipped", equipped);
    }

    @Override
    public void handle(SocketManager socket) {
        // Nothing is applied when no UUID was read.
        if (player != null) {
            Welsaro.INSTANCE.getCosmeticManager().setEquipped(player, equipped);
        }
    }
}
