package com.welsaro.g;

/** Text in the game's own font, through Welsaro.renderer(). */
public final class GameText {

    private GameText() {
    }

    /**
     * Calls Welsaro.renderer() each time rather than caching it, so a replaced renderer is picked
     * up.
     */
    public static int getWidth(String text) {
        return Welsaro.renderer().gameTextWidth(text);
    }

    public static void draw(String text, float x, float y, int color, boolean shadow) {
        Welsaro.renderer().drawGameText(text, x, y, color, shadow);
    }
}
