package com.welsaro.g;

/**
 * Borderless fullscreen: while on, fullscreen becomes a window the size of the desktop without
 * decorations. {@link BorderlessWindow} reads this module and switches the window.
 */
public class BorderlessFullscreen extends Module {

    public BorderlessFullscreen() {
        // The module has no settings; BorderlessWindow only reads whether it is enabled.
        super("Borderless Fullscreen", "Fullscreen as a borderless window, for quick alt-tab", Category.MISC);
        setIcon('\uEAB1');
    }
}
