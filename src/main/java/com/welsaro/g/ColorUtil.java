package com.welsaro.g;

import java.awt.Color;

/** ARGB colour maths. */
public final class ColorUtil {
    /** One full turn of chroma() takes this long. */
    private static final long CHROMA_PERIOD_MS = 4000L;

    private ColorUtil() {
    }

    public static int getRed(int color) {
        // The mask drops the bits a signed shift spreads in.
        return color >> 16 & 255;
    }

    public static int getGreen(int color) {
        return color >> 8 & 255;
    }

    public static int getBlue(int color) {
        return color & 255;
    }

    public static int getAlpha(int color) {
        return color >>> 24;
    }

    /** The colour with its alpha replaced; alpha is clamped to 0..255. */
    public static int withAlpha(int color, int alpha) {
        // withAlpha(0x12345678, 300) is 0xFF345678.
        return Math.max(0, Math.min(255, alpha)) << 24 | color & 0xFFFFFF;
    }

    /** Per channel, alpha included: t 0 gives a, t 1 gives b; t is clamped to 0..1. */
    public static int interpolate(int a, int b, float t) {
        float f = Math.max(0.0F, Math.min(1.0F, t));
        return lerp(getAlpha(a), getAlpha(b), f) << 24 | lerp(getRed(a), getRed(b), f) << 16
                | lerp(getGreen(a), getGreen(b), f) << 8 | lerp(getBlue(a), getBlue(b), f);
    }

    private static int lerp(int a, int b, float t) {
        // Rounded, so lerp(0, 255, 0.5F) is 128.
        return Math.round(a + (b - a) * t);
    }

    /** Scales the alpha by factor (0..1): fade(0xA0000000, 0.5F) is 0x50000000. */
    public static int fade(int color, float factor) {
        return withAlpha(color, Math.round(getAlpha(color) * Math.max(0.0F, Math.min(1.0F, factor))));
    }

    /** Darkens by amount (0..1), alpha kept: shade(0xFF804020, 0.5F) is 0xFF402010. */
    public static int shade(int color, float amount) {
        float keep = 1.0F - Math.max(0.0F, Math.min(1.0F, amount));
        return color & 0xFF000000 | Math.round(getRed(color) * keep) << 16
                | Math.round(getGreen(color) * keep) << 8 | Math.round(getBlue(color) * keep);
    }

    /** An opaque rainbow colour that turns with the clock; offsetMs shifts the hue. */
    public static int chroma(long offsetMs, float saturation, float brightness) {
        // floorMod keeps the hue in 0..1 even for negative offsets; an offset of 1000 runs a
        // quarter turn ahead.
        float hue = Math.floorMod(System.currentTimeMillis() + offsetMs, CHROMA_PERIOD_MS) / (float) CHROMA_PERIOD_MS;
        return 0xFF000000 | Color.HSBtoRGB(hue, saturation, brightness);
    }
}
