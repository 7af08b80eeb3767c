package com.welsaro.g;

/**
 * A key or mouse button was pressed. Keyboard keys carry the client's GLFW-style code (see
 * {@link KeyCodes}), mouse buttons -100 + button.
 */
public final class KeyEvent extends Event {

    private final int key;
    private final boolean screenOpen;

    /**
     * key follows KeyCodes. The screen flag lets listeners skip presses meant for menus.
     */
    public KeyEvent(int key, boolean screenOpen) {
        this.key = key;
        this.screenOpen = screenOpen;
    }

    public int getKey() {
        return key;
    }

    /** True while a screen is open, i.e. the press most likely went to a menu or text box. */
    public boolean isScreenOpen() {
        return screenOpen;
    }
}
