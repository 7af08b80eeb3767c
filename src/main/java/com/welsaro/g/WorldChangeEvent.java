package com.welsaro.g;

/** A world is being loaded, or unloaded when {@link #isInWorld()} is false. */
public final class WorldChangeEvent extends Event {

    private final boolean inWorld;

    public WorldChangeEvent(boolean inWorld) {
        // Fixed when the event is made; listeners cannot change it.
        this.inWorld = inWorld;
    }

    public boolean isInWorld() {
        return inWorld;
    }
}
