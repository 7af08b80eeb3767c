package com.welsaro.g;

import java.util.HashMap;
import java.util.Map;

/**
 * The client's key codes. Keyboard keys use GLFW's numbers (32 space, 65-90 letters, 256 Escape,
 * 340-347 modifiers, -1 unbound) and are converted to and from LWJGL 2's Keyboard codes here.
 * Mouse buttons are -100 + button in both schemes, so they pass through unchanged.
 */
public final class KeyCodes {

    /**
     * Mouse codes run from -100 to -85, buttons 0 to 15; -1 (unbound) lies outside this range.
     */
    private static final int MOUSE_BASE = -100;
    private static final int MOUSE_BUTTONS = 16;

    /**
     * Filled once in the static block. put writes all three maps together so they stay in step,
     * and a later put with an LWJGL 2 code already used replaces its reverse mapping.
     */
    private static final Map<Integer, Integer> TO_LWJGL2 = new HashMap<>();
    private static final Map<Integer, Integer> FROM_LWJGL2 = new HashMap<>();
    private static final Map<Integer, String> NAMES = new HashMap<>();

    static {
        // LWJGL 2 numbers its keys by keyboard row, so letters and digits follow the rows.
        row("1234567890", 2);
        row("QWERTYUIOP", 16);
        row("ASDFGHJKL", 30);
        row("ZXCVBNM", 44);
        // F1-F10 are 59-68, F11 and F12 87 and 88, F13-F18 100-105, F19 113.
        for (int i = 0; i < 10; i++) {
            put(290 + i, 59 + i, "F" + (i + 1));
        }
        put(300, 87, "F11");
        put(301, 88, "F12");
        for (int i = 0; i < 6; i++) {
            put(302 + i, 100 + i, "F" + (13 + i));
        }
        put(308, 113, "F19");
        // The index is the keypad digit, so Keypad 0 gets the first entry.
        int[] keypad = {82, 79, 80, 81, 75, 76, 77, 71, 72, 73};
        for (int i = 0; i < 10; i++) {
            put(320 + i, keypad[i], "Keypad " + i);
        }
        put(32, 57, "Space");
        // Punctuation keys also use their ASCII characters as GLFW codes.
        put(39, 40, "'");
        put(44, 51, ",");
        put(45, 12, "-");
        put(46, 52, ".");
        put(47, 53, "/");
        put(59, 39, ";");
        put(61, 13, "=");
        put(91, 26, "[");
        put(92, 43, "\\");
        put(93, 27, "]");
        put(96, 41, "`");
        put(256, 1, "Escape");
        put(257, 28, "Enter");
        put(258, 15, "Tab");
        put(259, 14, "Backspace");
        put(260, 210, "Insert");
        put(261, 211, "Delete");
        put(262, 205, "Right");
        put(263, 203, "Left");
        put(264, 208, "Down");
        put(265, 200, "Up");
        put(266, 201, "Page Up");
        put(267, 209, "Page Down");
        put(268, 199, "Home");
        put(269, 207, "End");
        put(280, 58, "Caps Lock");
        put(281, 70, "Scroll Lock");
        put(282, 69, "Num Lock");
        put(283, 183, "Print Screen");
        put(284, 197, "Pause");
        put(330, 83, "Keypad .");
        put(331, 181, "Keypad /");
        put(332, 55, "Keypad *");
        put(333, 74, "Keypad -");
        put(334, 78, "Keypad +");
        put(335, 156, "Keypad Enter");
        put(336, 141, "Keypad =");
        put(340, 42, "Left Shift");
        put(341, 29, "Left Control");
        put(342, 56, "Left Alt");
        put(343, 219, "Left Super");
        put(344, 54, "Right Shift");
        put(345, 157, "Right Control");
        put(346, 184, "Right Alt");
        put(347, 220, "Right Super");
        put(348, 221, "Menu");
    }

    private KeyCodes() {
    }

    private static void put(int glfw, int lwjgl2, String name) {
        TO_LWJGL2.put(glfw, lwjgl2);
        FROM_LWJGL2.put(lwjgl2, glfw);
        NAMES.put(glfw, name);
    }

    /** GLFW codes of letters and digits are their ASCII characters. */
    private static void row(String keys, int firstLwjgl2) {
        for (int i = 0; i < keys.length(); i++) {
            char c = keys.charAt(i);
            // A char widens to its code, e.g. row("1234567890", 2) maps '1' (49) to 2 and '0' (48)
            // to 11.
            put(c, firstLwjgl2 + i, String.valueOf(c));
        }
    }

    /** LWJGL 2 code (or -100 + button) to the client's code; -1 when the key has no mapping. */
    public static int fromLwjgl2(int code) {
        // Mouse codes pass through unchanged in both directions.
        if (isMouse(code)) {
            return code;
        }
        Integer key = FROM_LWJGL2.get(code);
        // LWJGL 2's 0 (KEY_NONE) has no entry, so it becomes -1, unbound.
        return key == null ? -1 : key;
    }

    /** The client's code to LWJGL 2's; 0 (KEY_NONE) when there is none. */
    public static int toLwjgl2(int key) {
        if (isMouse(key)) {
            return key;
        }
        Integer code = TO_LWJGL2.get(key);
        // Both -1 (unbound) and any code with no entry become 0.
        return code == null ? 0 : code;
    }

    public static boolean isMouse(int key) {
        return key >= MOUSE_BASE && key < MOUSE_BASE + MOUSE_BUTTONS;
    }

    /** Button index of a mouse code, e.g. -97 is button 3 ("Mouse 4"). */
    public static int mouseButton(int key) {
        // -100 gives 0, the left button.
        return key - MOUSE_BASE;
    }

    public static String name(int key) {
        if (key == -1) {
            return "None";
        }
        if (isMouse(key)) {
            // Shown counting from one: button 0 is "Mouse 1".
            return "Mouse " + (mouseButton(key) + 1);
        }
        String name = NAMES.get(key);
        // A code with no name shows as its number, e.g. "Key 999".
        return name == null ? "Key " + key : name;
    }
}
