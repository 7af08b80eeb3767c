package com.welsaro.g;

/** The local player attacked an entity. */
public final class AttackEvent extends Event {

    private final double distance;
    private final boolean targetIsPlayer;

    public AttackEvent(double distance, boolean targetIsPlayer) {
        this.distance = distance;
        this.targetIsPlayer = targetIsPlayer;
    }

    /** Eye-to-hit distance in blocks, or -1 when the crosshair hit was not the target. */
    public double getDistance() {
        return distance;
    }

    public boolean isTargetPlayer() {
        return targetIsPlayer;
    }
}
