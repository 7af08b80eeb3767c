package com.welsaro.g;

/**
 * Performance module; the static queries read the most recently constructed instance.
 */
public class cl extends bd {

    private static cl instance;

    private final dq entityDistance = register(new dq("Entity Render Distance", 64d, 16d, 256d, 8d));

    private final dq playerDistance = register(new dq("Player Render Distance", 128d, 16d, 512d, 8d));

    private final dq tileDistance = register(new dq("Block Entity Distance", 48d, 16d, 256d, 8d));

    private final dq maxParticles = register(new dq("Max Particles", 1500d, 100d, 4000d, 100d));

    public cl() {
        super("Performance", "More FPS: skip far entities and block entities, fewer particles", bb.MISC);
        setIcon('\uEAB1');
        setDefaultEnabled(true);
        // only show settings the current platform can actually apply
        maxParticles.visibleWhen(() -> d.platform().supportsParticleLimit());
        tileDistance.visibleWhen(() -> d.platform().supportsTileEntityCulling());
        instance = this;
    }

    /** Whether an entity this far from the camera should be drawn. */
    public static boolean shouldRender(boolean player, double distSq) {
        cl p = instance;
        // With no instance yet, or the module off, nothing is culled, so callers always draw.
        if (p == null || !p.isEnabled()) return true;
        double dist = player ? p.playerDistance.get() : p.entityDistance.get();
        // Compares squared distances, so no square root per entity; with 64 blocks, anything
        // beyond distSq 4096 is skipped.
        return distSq <= dist * dist;
    }

    /** Whether a block entity this far from the camera should be drawn. */
    public static boolean shouldRenderTile(double distSq) {
        cl p = instance;
        if (p == null || !p.isEnabled()) return true;
        double dist = p.tileDistance.get();
        return distSq <= dist * dist;
    }

    /** Particle cap to enforce, or -1 for no limit. */
    public static int particleLimit() {
        cl p = instance;
        // -1 means no cap, so callers must treat it as unlimited rather than as a count.
        if (p == null || !p.isEnabled()) return -1;
        return p.maxParticles.getInt();
    }
}
