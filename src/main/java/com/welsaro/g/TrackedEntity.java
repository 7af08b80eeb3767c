package com.welsaro.g;

/** Position of a world entity (projectile or dropped item) in one frame. */
public final class TrackedEntity {
    /**
     * All fields are final, so one instance describes one frame and is never updated.
     */
    public final int id;
    public final double x;
    public final double y;
    public final double z;
    /** Always 0 on 1.8.9. */
    public final int extra;

    public TrackedEntity(int id, double x, double y, double z, int extra) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.z = z;
        this.extra = extra;
    }
}
