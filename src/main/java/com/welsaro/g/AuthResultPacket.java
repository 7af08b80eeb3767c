package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AuthResultPacket extends Packet {

    private boolean success;
    private boolean banned;
    private boolean maintenance;
    private String message;

    // cosmetic and emote ids
    private final List<String> owned = new ArrayList<>();
    private final List<String> equipped = new ArrayList<>();
    private final List<String> emotes = new ArrayList<>();
    private final List<String> emoteWheel = new ArrayList<>();

    private Role role = Role.DEFAULT;
    private boolean console;
    private int coins;
    private String coinsName = "Coins";

    @Override
    public void read(JsonObject data) {
        this.success = getBoolean(data, "success", false);
        this.banned = getBoolean(data, "banned", false);
        this.maintenance = getBoolean(data, "maintenance", false);
        this.message = getString(data, "message", "");
        this.console = getBoolean(data, "console", false);
        this.coins = (int) getLong(data, "coins", 0L);
        this.coinsName = getString(data, "coinsName", "Coins");
        readList(data, "owned", this.owned);
        readList(data, "equipped", this.equipped);
        readList(data, "emotes", this.emotes);
        readSlots(data, "emoteWheel", this.emoteWheel);
        if (data.has("role") && data.get("role").isJsonObject()) {
            this.role = Role.fromJson(data.getAsJsonObject("role"));
        }
    }

    @Override
    public void handle(SocketManager socket) {
        // A failed authentication puts the state back to CONNECTED and leaves the socket open.
        socket.setAuthenticated(this.success);

        if (!this.success) {
            Welsaro.LOGGER.warn("Welsaro socket authentication failed: {}", this.message);

            // notify only when the refusal reason has changed
            String reason = this.banned || this.maintenance ? this.message : "Could not connect to Welsaro: " + this.message;
            boolean fresh = socket.refuse(reason, this.banned);
            if (fresh) {
                Welsaro.INSTANCE.getNotificationManager().push("Welsaro", reason, Notice.Kind.ERROR);
            }
            return;
        }

        CosmeticManager cosmetics = Welsaro.INSTANCE.getCosmeticManager();
        cosmetics.setOwned(this.owned);
        Welsaro.INSTANCE.getEmoteManager().setOwned(this.emotes, this.emoteWheel);
        UUID self = PlayerIdentity.self();
        // The equipped list is applied only when the local player's UUID is known.
        if (self != null) {
            cosmetics.setEquipped(self, this.equipped);
        }
        cosmetics.invalidateRequests();

        Welsaro.INSTANCE.getSocialManager().onAuthenticated(this.role);
        Welsaro.INSTANCE.getSocialManager().setCoins(this.coins, this.coinsName);
        Welsaro.INSTANCE.getConsoleManager().onAuthenticated(this.console);
    }

    // -------------------------------------------------- shared helpers

    /** Like {@link #readList}, but non-primitive entries become empty (null) slots. */
    public static void readSlots(JsonObject data, String key, List<String> into) {
        if (!data.has(key) || !data.get(key).isJsonArray()) {
            return;
        }
        for (JsonElement element : data.getAsJsonArray(key)) {
            into.add(element.isJsonPrimitive() ? element.getAsString() : null);
        }
    }

    public static void readList(JsonObject data, String key, List<String> into) {
        if (!data.has(key) || !data.get(key).isJsonArray()) {
            return;
        }
        for (JsonElement element : data.getAsJsonArray(key)) {
            // Unlike readSlots, any entry that is not a primitive throws here, and the exception
            // goes up to onMessage.
            into.add(element.getAsString());
        }
    }
}
