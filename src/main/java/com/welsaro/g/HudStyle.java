package com.welsaro.g;

/**
 * HUD style: the corner radius of HUD backgrounds. The static query reads the most recently
 * constructed instance; off gives square corners.
 */
public class HudStyle extends Module {

    /**
     * Each construction overwrites this, so the most recent instance answers radius().
     */
    private static HudStyle instance;

    /**
     * 0 to 6 GUI pixels in whole steps, 3 by default.
     */
    private final NumberSetting radius = register(new NumberSetting("Corner Radius", 3d, 0d, 6d, 1d));

    public HudStyle() {
        super("HUD Style", "Rounded corners on HUD backgrounds", Category.MISC);
        setIcon('\uEB24');
        setClientFeature();
        setDefaultEnabled(true);
        instance = this;
    }

    /** Corner radius in GUI pixels for HUD backgrounds; 0 when off or before the modules exist. */
    public static float radius() {
        // Read into a local once, so the null check and the read see the same instance.
        HudStyle m = instance;
        return m == null || !m.isEnabled() ? 0f : m.radius.getFloat();
    }
}
