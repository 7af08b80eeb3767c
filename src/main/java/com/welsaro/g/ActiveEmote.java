package com.welsaro.g;

/**
 * An emote playing on one player, from the moment it was created.
 */
public final class ActiveEmote {
    private final Emote emote;
    private final long start = System.nanoTime();

    public ActiveEmote(Emote emote) {
        this.emote = emote;
    }

    public Emote getEmote() {
        return emote;
    }

    /** Seconds since the emote started. */
    public double getTime() {
        return (System.nanoTime() - start) / 1.0E9;
    }

    /** True once a non-looping emote with a length has played to its end. */
    public boolean isFinished() {
        return !emote.isLooping() && emote.getLength() > 0 && getTime() >= emote.getLength();
    }
}
