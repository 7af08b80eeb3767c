package com.welsaro.g;

/**
 * An emote: an id, a display name and an animation of the player model over time.
 */
public abstract class Emote {
    private final String id;
    private final String name;

    /**
     * The id and name are fixed for the emote's life; subclasses supply only the animation, length
     * and looping.
     */
    protected Emote(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Poses {@code pose} at {@code time} seconds since the emote started. */
    public abstract void animate(ModelPose pose, double time);

    /** Length in seconds (0 = a pose without an end). */
    public abstract double getLength();

    /** True when the animation repeats until stopped. */
    public abstract boolean isLooping();
}
