package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * A packet of the backend protocol. Incoming packets fill themselves in {@link #read} and act in
 * {@link #handle}; outgoing ones put their fields into the envelope's data in {@link #write}.
 */
public abstract class Packet {

    public void read(JsonObject data) {
    }

    public void write(JsonObject data) {
    }

    public void handle(SocketManager socket) {
    }

    /** True runs {@link #handle} on the socket thread; false (the default) on the game's main thread. */
    public boolean isAsync() {
        return false;
    }

    // -------------------------------------------------- readers: the default when absent or null

    protected static boolean getBoolean(JsonObject data, String key, boolean def) {
        JsonElement value = data.get(key);
        return value == null || value.isJsonNull() ? def : value.getAsBoolean();
    }

    protected static String getString(JsonObject data, String key, String def) {
        return JsonUtil.string(data, key, def);
    }

    protected static long getLong(JsonObject data, String key, long def) {
        JsonElement value = data.get(key);
        return value == null || value.isJsonNull() ? def : value.getAsLong();
    }

    /** A dashed UUID string, or null when absent or empty. */
    protected static UUID getUuid(JsonObject data, String key) {
        String value = getString(data, key, "");
        return value.isEmpty() ? null : UUID.fromString(value);
    }

    /** Adds a UUID as its dashed string, or JSON null. */
    protected static void putUuid(JsonObject data, String key, UUID uuid) {
        data.addProperty(key, uuid == null ? null : uuid.toString());
    }
}
