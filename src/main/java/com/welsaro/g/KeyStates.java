/*
 * Tells whether a key is held right now through the Windows GetAsyncKeyState function, which it
 * reaches through JNA by reflection. It also converts the game's key and mouse codes into Windows
 * virtual-key codes for that call. isDown returns true, false or null. On other systems, and after
 * any failure, it returns null without trying again.
 */
package com.welsaro.g;

import java.lang.reflect.Method;
import java.util.Locale;

public final class KeyStates {
    private static final boolean WINDOWS = System.getProperty("os.name", "")
            .toLowerCase(Locale.ROOT).startsWith("windows");

    private static Object getAsyncKeyState;
    private static Method invoke;
    /**
     * Starts true off Windows; the first exception sets it for good, so later calls neither retry
     * nor log again.
     */
    private static boolean failed = !WINDOWS;

    private KeyStates() {
    }

    // Queries the Win32 global key state (GetAsyncKeyState) through JNA.
    // Returns null when the state can't be read.
    public static Boolean isDown(int keyCode) {
        // A code of 0 or below, such as the 0 that virtualKey returns for unmapped keys, reads as
        // unknown rather than up.
        if (failed || keyCode <= 0) return null;
        try {
            // The JNA function and its invoke method are looked up once and kept in the static
            // fields.
            if (getAsyncKeyState == null) {
                Class<?> function = Class.forName("com.sun.jna.Function");
                getAsyncKeyState = function
                        .getMethod("getFunction", String.class, String.class)
                        .invoke(null, "user32", "GetAsyncKeyState");
                invoke = function.getMethod("invoke", Class.class, Object[].class);
            }
            short state = (short) invoke.invoke(getAsyncKeyState, Short.class,
                    new Object[]{keyCode});
            // Only the high bit of the returned short is tested, so the state is read as it stands
            // at the time of the call.
            return (state & 0x8000) != 0;
        } catch (Throwable t) {
            failed = true;
            Welsaro.LOGGER.warn("Can't read key states from Windows: {}", t.toString());
            return null;
        }
    }

    // Maps GLFW-style key codes and mouse codes to Win32 virtual-key codes.
    public static int virtualKey(int keyCode) {
        // Codes for A to Z (65 to 90) and 0 to 9 (48 to 57) are the same in both schemes, so 65
        // returns 65.
        if (keyCode >= 65 && keyCode <= 90
                || keyCode >= 48 && keyCode <= 57) {
            return keyCode;
        }

        switch (keyCode) {
        case 32:
            return 0x20;
        case 258:
            return 0x09;
        case 340:
            return 0xa0;
        case 344:
            return 0xa1;
        case 341:
            return 0xa2;
        case 345:
            return 0xa3;
        case 342:
            return 0xa4;
        case 346:
            return 0xa5;
        default:
            // Mouse buttons 0 to 4 map to 0x01, 0x02, 0x04, 0x05 and 0x06 (button 2 gives 0x04,
            // not 0x03). Higher buttons, like every other unlisted code, give 0.
            if (KeyCodes.isMouse(keyCode)) {
                int button = KeyCodes.mouseButton(keyCode);
                return button == 0 ? 0x01
                        : button == 1 ? 0x02
                        : button == 2 ? 0x04
                        : button == 3 ? 0x05
                        : button == 4 ? 0x06
                        : 0x00;
            }
            return 0x00;
        }
    }
}
