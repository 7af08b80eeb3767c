/*
 * Holds the scaled screen size and partial tick of one HUD frame for subscribers. The values are
 * set once in the constructor and only read through getters; ItemMarkers, for one, passes the
 * partial tick to its camera view.
 */
package com.welsaro.g;

/** Posted each frame right after the vanilla HUD, in GUI-scaled coordinates. */
public final class HudRenderEvent extends Event {

    private final int scaledWidth;
    private final int scaledHeight;
    private final float partialTicks;

    public HudRenderEvent(int scaledWidth, int scaledHeight, float partialTicks) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
        this.partialTicks = partialTicks;
    }

    public int getScaledWidth() {
        return scaledWidth;
    }

    public int getScaledHeight() {
        return scaledHeight;
    }

    public float getPartialTicks() {
        return partialTicks;
    }
}
