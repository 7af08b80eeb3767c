/*
 * Switches the LWJGL Display between an undecorated window covering the desktop (enter) and a
 * decorated, resizable window of a given size (exit), with active recording which of the two ran
 * last. Each tick compares the module's enabled state with the previous tick. When it changed, or
 * is found on at the first tick, it calls func_71352_k twice, but only while func_71372_G returns
 * true.
 */
package com.welsaro.g;

import net.minecraft.client.Minecraft;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

// Borderless fullscreen via the LWJGL "undecorated" window system property.
public final class BorderlessWindow {

    private static final String UNDECORATED = "org.lwjgl.opengl.Window.undecorated";

    private static boolean active;
    /**
     * Null until the first tick, so the first call cannot count as a toggle.
     */
    private static Boolean lastEnabled;

    private BorderlessWindow() {}

    public static boolean isActive() {
        return active;
    }

    public static boolean isEnabled() {
        if (!Welsaro.INSTANCE.isInitialized() || !Welsaro.platform().supportsBorderlessFullscreen()) {
            return false;
        }
        BorderlessFullscreen module = Welsaro.INSTANCE.getModuleManager().get(BorderlessFullscreen.class);
        return module != null && module.isEnabled();
    }

    public static int[] enter() throws LWJGLException {
        System.setProperty(UNDECORATED, "true");
        Display.setFullscreen(false);
        DisplayMode desktop = Display.getDesktopDisplayMode();
        Display.setDisplayMode(new DisplayMode(desktop.getWidth(), desktop.getHeight()));
        Display.setLocation(0, 0);
        Display.setResizable(false);
        active = true;
        // Sizes are at least 1 even if the desktop mode reports 0.
        return new int[] {Math.max(1, desktop.getWidth()), Math.max(1, desktop.getHeight())};
    }

    public static void exit(int width, int height) throws LWJGLException {
        System.setProperty(UNDECORATED, "false");
        Display.setFullscreen(false);
        Display.setDisplayMode(new DisplayMode(width, height));
        // Negative coordinates make LWJGL centre the window.
        Display.setLocation(-1, -1);
        Display.setResizable(true);
        active = false;
    }

    public static void tick(Minecraft mc) {
        if (!Welsaro.INSTANCE.isInitialized()) {
            return;
        }
        boolean enabled = isEnabled();
        boolean toggled = lastEnabled != null && lastEnabled != enabled;
        // Covers the first tick only. With the module on, func_71372_G true and active false, this
        // tick triggers; later ticks without a change trigger nothing.
        boolean activated = lastEnabled == null && enabled && mc.func_71372_G() && !active;
        lastEnabled = enabled;
        // Toggling fullscreen off and on again re-applies the window mode.
        if ((toggled || activated) && mc.func_71372_G()) {
            mc.func_71352_k();
            mc.func_71352_k();
        }
    }
}
