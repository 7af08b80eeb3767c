package com.welsaro.g;

import java.util.LinkedHashMap;
import java.util.Map;

/** Switches every HUD module on or off at once and can put back the states they had before. */
public final class hr {

    /** States from before the first switch, or null when there is nothing to restore. */
    private static Map<bc, Boolean> saved;

    private hr() {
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
        for (Map.Entry<bc, Boolean> entry : saved.entrySet()) {
            entry.getKey().setEnabled(entry.getValue());
        }
        saved = null;
    }

    private static void setAll(boolean enabled) {
        boolean save = saved == null;
        if (save) {
            saved = new LinkedHashMap<>();
        }
        for (bd module : d.INSTANCE.getModuleManager().getModules()) {
            if (module instanceof bc) {
                if (save) {
                    saved.put((bc) module, module.isEnabled());
                }
                module.setEnabled(enabled);
            }
        }
    }
}
