package com.welsaro.g;

import com.google.gson.JsonObject;

import java.util.UUID;

/** Asks for the page of messages with a friend sent before a time (0 = the newest page). */
public final class HistoryRequest extends Packet {

    private final UUID friend;
    private final long before;

    public HistoryRequest(UUID friend, long before) {
        this.friend = friend;
        this.before = before;
    }

    @Override
    public void write(JsonObject data) {
        // before is always written, including 0, so the newest-page request is explicit.
        putUuid(data, "friend", friend);
        data.addProperty("before", before);
    }
}
