package com.welsaro.g;

/** A chat line arrived. Handlers may hide it or put a prefix in front of it. */
public final class ChatEvent extends Event {

    private final String text;
    /**
     * Starts false; once a handler sets it, the line is hidden from chat.
     */
    private boolean cancelled;
    /**
     * Null until a handler sets one; a later handler's prefix replaces an earlier one.
     */
    private String prefix;

    public ChatEvent(String text) {
        this.text = text;
    }

    /** The line without formatting codes. */
    public String getText() {
        return text;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /** Null leaves the line unchanged. */
    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
