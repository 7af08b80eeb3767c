package com.welsaro.g;

/**
 * Performance module; the static queries read the most recently constructed instance.
 */
public class Performance extends Module {

    private static Performance instance;

    private final NumberSetting entityDistance = register(new NumberSetting("Entity Render Distance", 64d, 16d, 256d, 8d));

    private final NumberSetting playerDistance = register(new NumberSetting("Player Render Distance", 128d, 16d, 512d, 8d));

    private final NumberSetting tileDistance = register(new NumberSetting("Block Entity Distance", 48d, 16d, 256d, 8d));

    private final NumberSetting maxParticles = register(new NumberSetting("Max Particles", 1500d, 100d, 4000d, 100d));

    public Performance() {
        super("Performance", "More FPS: skip far entities and block entities, fewer particles", Category.MISC);
        setIcon('\uEAB1');
        setDefaultEnabled(true);
        // only show settings the current platform can actually apply
        maxParticles.visibleWhen(() -> Welsaro.platform().supportsParticleLimit());
        tileDistance.visibleWhen(() -> Welsaro.platform().supportsTileEntityCulling());
        instance = this;
    }

    /** Whether an entity this far from the camera should be drawn. */
    public static boolean shouldRender(boolean player, double distSq) {
        Performance p = instance;
        // With no instance yet, or the module off, nothing is culled, so callers always draw.
        if (p == null || !p.isEnabled()) return true;
        double dist = player ? p.playerDistance.get() : p.entityDistance.get();
        // Compares squared distances, so no square root per entity; with 64 blocks, anything
        // beyond distSq 4096 is skipped.
        return distSq <= dist * dist;
    }

    /** Whether a block entity this far from the camera should be drawn. */
    public static boolean shouldRenderTile(double distSq) {
        Performance p = instance;
        if (p == null || !p.isEnabled()) return true;
        double dist = p.tileDistance.get();
        return distSq <= dist * dist;
    }

    /** Particle cap to enforce, or -1 for no limit. */
    public static int particleLimit() {
        Performance p = instance;
        // -1 means no cap, so callers must treat it as unlimited rather than as a count.
        if (p == null || !p.isEnabled()) return -1;
        return p.maxParticles.getInt();
    }
}
