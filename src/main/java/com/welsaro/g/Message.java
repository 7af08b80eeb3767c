package com.welsaro.g;

import java.util.UUID;

/** One direct message. */
public final class Message {

    /**
     * Empty when the packet carried no id.
     */
    private final String id;
    private final long time;
    private final UUID from;
    private final UUID to;
    private final String text;

    public Message(String id, long time, UUID from, UUID to, String text) {
        this.id = id;
        this.time = time;
        this.from = from;
        this.to = to;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    /** Milliseconds since the epoch; also the cursor for older history. */
    public long getTime() {
        return time;
    }

    public UUID getFrom() {
        return from;
    }

    public String getText() {
        return text;
    }

    /** The other side of the conversation, seen from self. */
    public UUID partner(UUID self) {
        // Only from is compared, so when self is neither side, from is returned.
        return from.equals(self) ? to : from;
    }
}
