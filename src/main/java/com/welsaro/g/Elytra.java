package com.welsaro.g;

import java.awt.image.BufferedImage;

/**
 * The elytra texture of a cape. A cape image in the 64x32 layout already carries the elytra at
 * (22, 0), so the cape image serves as is. Only called where the game has elytras, which
 * 1.8.9 has not.
 */
public final class Elytra {
    private Elytra() {
    }

    /**
     * Returns the same image object, not a copy, so drawing on the result also changes the cape.
     */
    public static BufferedImage build(BufferedImage cape) {
        return cape;
    }
}
