package com.welsaro.g;

/**
 * Fixes two 1.8 input faults: the 10-tick delay after a click that hits nothing, and the mouse
 * delay (the look vector lagging one partial tick behind the camera).
 */
public class InputFixes extends Module {

    private final BooleanSetting noMissDelay = register(new BooleanSetting("No Miss Delay", true));
    private final BooleanSetting mouseDelayFix = register(new BooleanSetting("Mouse Delay Fix", true));

    public InputFixes() {
        super("1.8 Fixes", "Removes the miss-click delay and the mouse delay", Category.MISC);
        setIcon('\uEAB1');
        setDefaultEnabled(true);
    }

    /** Read by MixinMinecraft after a missed click to clear the delay. */
    public boolean noMissDelay() {
        // Each fix needs both the module and its own setting on; both settings default to true.
        return isEnabled() && noMissDelay.get();
    }

    /** Read by MixinEntityLivingBase to compute the local player's look from the current rotation. */
    public boolean mouseDelayFix() {
        return isEnabled() && mouseDelayFix.get();
    }
}
