package com.welsaro.g;

/**
 * Corrects side mouse buttons: when mouse 5 is reported but only the first side button
 * is physically held, mouse 4 is reported instead.
 */
public final class MouseSideButtons {

    /**
     * Button indices count from zero, so mouse 4 is index 3.
     */
    private static final int MOUSE_4 = 3;   // mouse-button indices
    private static final int MOUSE_5 = 4;
    private static final int VK_XBUTTON1 = 0x05;
    private static final int VK_XBUTTON2 = 0x06;

    private MouseSideButtons() {}

    /** Returns the button to report, swapping a misread mouse 5 for mouse 4. */
    public static int fix(int button, boolean windowsLwjgl) {
        // Only mouse 5 under Windows LWJGL is corrected. Everything else passes through unchanged.
        if (!windowsLwjgl || button != MOUSE_5) {
            return button;
        }

        Boolean xb1 = isDown(VK_XBUTTON1);
        Boolean xb2 = isDown(VK_XBUTTON2);
        // Swaps only when the first side button is known to be down and the second is up.
        if (xb1 == null || !xb1 || xb2) {
            return button; // state unknown, or not the misread case -- leave as reported
        }
        return MOUSE_4;
    }

    /** Whether a physical side button is actually held, or {@code null} if we cannot tell. */
    public static Boolean isSideButtonDown(int button) {
        if (button == MOUSE_4) return isDown(VK_XBUTTON1);
        if (button == MOUSE_5) return isDown(VK_XBUTTON2);
        return null;
    }

    private static Boolean isDown(int virtualKey) {
        return KeyStates.isDown(virtualKey);
    }
}
