/*
 * Reads one player's UUID and role, then records that role and marks the player as a Welsaro user
 * in the social state.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

import java.util.UUID;

/** A player who runs Welsaro, with their role (for badges). */
public final class PlayerInfoPacket extends Packet {

    private UUID player;
    private Role role;

    @Override
    public void read(JsonObject data) {
        player = getUuid(data, "uuid");
        role = Role.fromJson(JsonUtil.object(data, "role"));
    }

    @Override
    public void handle(SocketManager socket) {
        // An absent or empty uuid reads as null, and the packet then changes nothing.
        if (player == null) {
            return;
        }
        SocialState social = Welsaro.INSTANCE.getSocialManager();
        social.setRole(player, role);
        social.markWelsaroUser(player);
    }
}
