// Stand-in for Minecraft 1.8.9: a named key binding with its pressed state and queued presses.
// Key codes are LWJGL 2 keyboard codes; mouse buttons are button - 100.
package net.minecraft.client.settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyBinding {
    private static final List<KeyBinding> ALL = new ArrayList<KeyBinding>();
    private static final Map<Integer, KeyBinding> BY_CODE = new HashMap<Integer, KeyBinding>();

    private final String description;
    private int keyCode;
    private boolean pressed;
    private int pressTime;

    /**
     * The category argument is dropped here; vanilla keeps it and lists the binding under it.
     */
    public KeyBinding(String description, int keyCode, String category) {
        this.description = description;
        this.keyCode = keyCode;
        ALL.add(this);
        BY_CODE.put(keyCode, this);
    }

    /** Counts one press of the binding on this key (0 = no key). */
    public static void func_74507_a(int keyCode) {
        KeyBinding binding = keyCode == 0 ? null : BY_CODE.get(keyCode);
        if (binding != null) {
            binding.pressTime++;
        }
    }

    public static void func_74510_a(int keyCode, boolean pressed) {
        KeyBinding binding = keyCode == 0 ? null : BY_CODE.get(keyCode);
        if (binding != null) {
            binding.pressed = pressed;
        }
    }

    public static void func_74506_a() {
        for (KeyBinding binding : ALL) {
            binding.pressed = false;
            binding.pressTime = 0;
        }
    }

    /** Rebuilds the key-code lookup after codes changed. */
    public static void func_74508_b() {
        BY_CODE.clear();
        for (KeyBinding binding : ALL) {
            BY_CODE.put(binding.keyCode, binding);
        }
    }

    public boolean func_151470_d() {
        return pressed;
    }

    /** Takes one queued press; false when none is left. */
    public boolean func_151468_f() {
        if (pressTime == 0) {
            return false;
        }
        pressTime--;
        return true;
    }

    public String func_151464_g() {
        return description;
    }

    public int func_151463_i() {
        return keyCode;
    }

    public void func_151462_b(int keyCode) {
        this.keyCode = keyCode;
    }
}
