package com.welsaro.g;

/**
 * While on, the mod menu key opens the HUD editor as its landing page; off, it opens the mod list
 * straight away.
 */
public class HudEditorHome extends Module {

    public HudEditorHome() {
        super("HUD Editor Home", "The mod menu key opens the HUD editor first", Category.MISC);
        setIcon('\uEB24');
        setClientFeature();
        setDefaultEnabled(true);
    }

    /**
     * Just the module's on state; it has no settings, and it is on by default.
     */
    public boolean opensHudEditor() {
        return isEnabled();
    }
}
