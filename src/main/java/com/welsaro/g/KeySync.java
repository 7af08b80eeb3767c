package com.welsaro.g;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;

import org.lwjgl.opengl.Display;

// Resets key bindings on focus loss and, while focused with no screen open,
// syncs the movement and jump bindings with the OS key state.
public final class KeySync {

    /**
     * Starts true, so a game that starts unfocused still gets one reset on its first tick.
     */
    private static boolean wasActive = true;

    private KeySync() {}

    public static void tick(Minecraft mc) {
        boolean active = Display.isActive();
        // Bindings are reset only on the focused-to-unfocused edge, so keys held when focus left
        // are not stuck down.
        if (wasActive && !active) {
            KeyBinding.func_74506_a();
        }
        wasActive = active;
        // Syncing runs only while the window is focused and no screen is open.
        if (!active || mc.field_71462_r != null) {
            return;
        }
        GameSettings settings = mc.field_71474_y;
        for (KeyBinding kb : new KeyBinding[] {
                settings.field_74351_w, settings.field_74370_x,
                settings.field_74368_y, settings.field_74366_z, settings.field_74314_A}) {
            // The binding's LWJGL 2 code goes through the client's code to an OS virtual key.
            int code = kb.func_151463_i();
            // A null result means the OS state is unknown, and the binding is left as it is.
            Boolean down = KeyStates.isDown(KeyStates.virtualKey(KeyCodes.fromLwjgl2(code)));
            // Only differing states are written, so an unchanged key fires no extra press.
            if (down != null && down.booleanValue() != kb.func_151470_d()) {
                KeyBinding.func_74510_a(code, down.booleanValue());
            }
        }
    }
}
