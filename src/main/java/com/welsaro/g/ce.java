package com.welsaro.g;

/**
 * Borderless fullscreen: while on, fullscreen becomes a window the size of the desktop without
 * decorations. {@link hv} reads this module and switches the window.
 */
public class ce extends bd {

    public ce() {
        super("Borderless Fullscreen", "Fullscreen as a borderless window, for quick alt-tab", bb.MISC);
        setIcon('\uEAB1');
    }
}
