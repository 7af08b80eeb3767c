package com.welsaro.g;

/**
 * While on, the mod menu key opens the HUD editor as its landing page; off, it opens the mod list
 * straight away.
 */
public class ck extends bd {

    public ck() {
        super("HUD Editor Home", "The mod menu key opens the HUD editor first", bb.MISC);
        setIcon('\uEB24');
        setClientFeature();
        setDefaultEnabled(true);
    }

    public boolean opensHudEditor() {
        return isEnabled();
    }
}
