package com.welsaro.g;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Emotes both ways: sent with the local player's emote id (null = stopped), received with
 * another player's UUID and emote id.
 */
public final class EmotePacket extends Packet {

    private UUID player;
    private String emote;

    /** Incoming. */
    EmotePacket() {
    }

    /** Outgoing: the emote the local player started, or null when it stopped. */
    public EmotePacket(String emote) {
        this.emote = emote;
    }

    @Override
    public void write(JsonObject data) {
        // A null emote is written as a JSON null, which is how the stopped state goes out.
        data.addProperty("emote", emote);
    }

    @Override
    public void read(JsonObject data) {
        // Only incoming packets fill player; an outgoing packet keeps it null, so handle does
        // nothing for it.
        player = getUuid(data, "uuid");
        emote = getString(data, "emote", null);
    }

    @Override
    public void handle(SocketManager socket) {
        // Without a sender UUID there is no player to pose, so the packet is dropped.
        if (player == null) {
            return;
        }
        EmoteManager emotes = Welsaro.INSTANCE.getEmoteManager();
        // An emote this client does not know (or has disabled) stops the player's emote instead.
        Emote known = emotes.get(emote);
        if (known != null) {
            emotes.play(player, known);
        } else {
            emotes.stop(player);
        }
    }
}
