package com.welsaro.g;

/** Text in the game's own font, through d.renderer(). */
public final class gs {

    private gs() {
    }

    public static int getWidth(String text) {
        return d.renderer().gameTextWidth(text);
    }

    public static void draw(String text, float x, float y, int color, boolean shadow) {
        d.renderer().drawGameText(text, x, y, color, shadow);
    }
}
