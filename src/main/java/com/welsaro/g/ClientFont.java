package com.welsaro.g;

import java.util.HashMap;
import java.util.Map;

/** A client font (weight and size) drawn through Welsaro.renderer(); get instances from Fonts. */
public final class ClientFont {
    private static final String ELLIPSIS = "...";
    private final Fonts.Weight weight;
    private final float size;
    /** Ink centres of icon glyphs, measured once each. */
    private final Map<Character, float[]> inkCenters = new HashMap<>();

    public ClientFont(Fonts.Weight weight, float size) {
        this.weight = weight;
        this.size = size;
    }

    public Fonts.Weight getWeight() {
        return weight;
    }

    public float getSize() {
        return size;
    }

    /** Draws from the top-left corner and returns the x past the text. */
    public float drawString(String text, float x, float y, int color) {
        return Welsaro.renderer().drawText(this, text, x, y, color, false);
    }

    public float drawCentered(String text, float centerX, float y, int color) {
        // Starts half the width left of the centre: width 40 centred at 100 starts at 80.
        return drawString(text, centerX - getWidth(text) / 2.0F, y, color);
    }

    public float drawVCentered(String text, float x, float centerY, int color) {
        return drawString(text, x, centerY - getHeight() / 2.0F, color);
    }

    /** Draws one glyph with the middle of its ink on the given point. */
    public void drawIcon(char icon, float centerX, float centerY, int color) {
        // Cached per font instance, so each weight and size measures a glyph only once and then
        // reuses it.
        float[] center = inkCenters.get(icon);
        if (center == null) {
            center = FontAtlas.inkCenter(weight, size, icon);
            inkCenters.put(icon, center);
        }
        // Shifts the top-left corner so the ink centre lands on the point: centre (3, 4) drawn at
        // (50, 20) starts at (47, 16).
        drawString(String.valueOf(icon), centerX - center[0], centerY - center[1], color);
    }

    public float getWidth(String text) {
        return Welsaro.renderer().textWidth(this, text);
    }

    public float getHeight() {
        return Welsaro.renderer().textHeight(this);
    }

    /** The text as it is when it fits, else cut at the end with "..." (just "..." if nothing fits). */
    public String trim(String text, float maxWidth) {
        if (text == null || getWidth(text) <= maxWidth) {
            return text;
        }
        int end = text.length();
        // Drops one char at a time and re-measures with the ellipsis each step, so long text costs
        // many width calls; at 0 only "..." is left.
        while (end > 0 && getWidth(text.substring(0, end) + ELLIPSIS) > maxWidth) {
            end--;
        }
        // A cut through a surrogate pair or right after a section sign would leave half a
        // character or a stray code, so it moves one further back.
        if (end > 0 && (Character.isHighSurrogate(text.charAt(end - 1)) || text.charAt(end - 1) == '\u00a7')) {
            end--;
        }
        // trim() removes spaces that would otherwise sit before the ellipsis.
        return text.substring(0, end).trim() + ELLIPSIS;
    }
}
