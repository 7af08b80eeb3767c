package com.welsaro.g;

import java.util.LinkedHashMap;
import java.util.Map;

/** Switches every HUD module on or off at once and can put back the states they had before. */
public final class HudToggle {

    /** States from before the first switch, or null when there is nothing to restore. */
    private static Map<HudModule, Boolean> saved;

    private HudToggle() {
    }

    public static void allHudOn() {
        setAll(true);
    }

    public static void allHudOff() {
        setAll(false);
    }

    public static void restore() {
        if (saved == null) {
            return;
        }
        for (Map.Entry<HudModule, Boolean> entry : saved.entrySet()) {
            entry.getKey().setEnabled(entry.getValue());
        }
        // Cleared, so the next switch records the states afresh.
        saved = null;
    }

    private static void setAll(boolean enabled) {
        // Only the first switch since the last restore records states, so on followed by off still
        // restores the states from before both.
        boolean save = saved == null;
        if (save) {
            // A linked map, so restore walks the modules in the manager's order.
            saved = new LinkedHashMap<>();
        }
        for (Module module : Welsaro.INSTANCE.getModuleManager().getModules()) {
            if (module instanceof HudModule) {
                if (save) {
                    saved.put((HudModule) module, module.isEnabled());
                }
                module.setEnabled(enabled);
            }
        }
    }
}
