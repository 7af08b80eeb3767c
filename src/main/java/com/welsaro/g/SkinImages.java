package com.welsaro.g;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Skin image helpers for the 64x64 player skin layout.
 */
public final class SkinImages {
    /**
     * Legacy 64x32 to 64x64: the left leg and arm are the right ones mirrored, as the game does.
     * Each row: destination x1, y1, x2, y2 (x1 > x2 mirrors), then source x1, y1, x2, y2.
     */
    private static final int[][] LEGACY_COPIES = {
            {24, 48, 20, 52, 4, 16, 8, 20}, {28, 48, 24, 52, 8, 16, 12, 20},
            {20, 52, 16, 64, 8, 20, 12, 32}, {24, 52, 20, 64, 4, 20, 8, 32},
            {28, 52, 24, 64, 0, 20, 4, 32}, {32, 52, 28, 64, 12, 20, 16, 32},
            {40, 48, 36, 52, 44, 16, 48, 20}, {44, 48, 40, 52, 48, 16, 52, 20},
            {36, 52, 32, 64, 48, 20, 52, 32}, {40, 52, 36, 64, 44, 20, 48, 32},
            {44, 52, 40, 64, 40, 20, 44, 32}, {48, 52, 44, 64, 52, 20, 56, 32}};
    /** Base-layer areas (x1, y1, x2, y2): head, body with right limbs, left leg and left arm. */
    private static final int[][] BASE_LAYER = {{0, 0, 32, 16}, {0, 16, 64, 32}, {16, 48, 48, 64}};

    private SkinImages() {
    }

    /** True for a 64x64 or legacy 64x32 image. */
    public static boolean isSkin(BufferedImage image) {
        // Null and every other size are rejected, which lets toModern assume a width of 64.
        return image != null && image.getWidth() == 64 && (image.getHeight() == 64 || image.getHeight() == 32);
    }

    /** A 64x64 ARGB copy of the skin; a legacy 64x32 skin gets its left limbs from the right ones. */
    public static BufferedImage toModern(BufferedImage skin) {
        // TYPE_INT_ARGB keeps the overlay's transparency.
        BufferedImage out = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        // Copies the skin as it is: all 64 rows, or rows 0..32 for a legacy skin.
        g.drawImage(skin, 0, 0, null);
        if (skin.getHeight() == 32) {
            for (int[] c : LEGACY_COPIES) {
                // A destination with x1 > x2 flips the copy. For example, the first row maps
                // source x 4..8 onto destination x 24..20.
                g.drawImage(skin, c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], null);
            }
        }
        g.dispose();
        return out;
    }

    /** A copy with the base layer fully opaque, as the game shows it; the overlay keeps its alpha. */
    public static BufferedImage opaqueBase(BufferedImage skin) {
        // toModern returns a new image, so the input skin is left unchanged.
        BufferedImage out = toModern(skin);
        for (int[] area : BASE_LAYER) {
            for (int y = area[1]; y < area[3]; y++) {
                for (int x = area[0]; x < area[2]; x++) {
                    // OR with 0xFF000000 sets alpha to 255 and keeps the colour; for example,
                    // 0x00336699 becomes 0xFF336699.
                    out.setRGB(x, y, out.getRGB(x, y) | 0xFF000000);
                }
            }
        }
        return out;
    }

    /** A plain 64x64 sample skin: skin-toned head and hands, hair, a shirt in {@code rgb}, dark trousers. */
    public static BufferedImage demo(int rgb) {
        BufferedImage out = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        Color skin = new Color(0xE0AC82), hair = new Color(0x4A3222), shirt = new Color(rgb);
        Color trousers = new Color(0x2E3145), shoes = new Color(0x1C1C1C);
        fill(g, skin, 0, 0, 32, 16);
        fill(g, hair, 8, 0, 8, 8);
        fill(g, hair, 0, 8, 32, 2);
        fill(g, Color.WHITE, 9, 12, 2, 1);
        fill(g, Color.WHITE, 13, 12, 2, 1);
        fill(g, new Color(0x3060B0), 10, 12, 1, 1);
        fill(g, new Color(0x3060B0), 13, 12, 1, 1);
        // Body and right arm (y 16..32), left arm (32..48, 48..64): shirt, with hands at the bottom.
        fill(g, shirt, 16, 16, 24, 16);
        fill(g, shirt, 40, 16, 16, 16);
        fill(g, shirt, 32, 48, 16, 16);
        fill(g, skin, 40, 28, 16, 4);
        fill(g, skin, 32, 60, 16, 4);
        fill(g, skin, 48, 16, 4, 4);
        fill(g, skin, 40, 48, 4, 4);
        // Legs: right (0..16, 16..32) and left (16..32, 48..64), with shoes at the bottom.
        fill(g, trousers, 0, 16, 16, 16);
        fill(g, trousers, 16, 48, 16, 16);
        fill(g, shoes, 0, 29, 16, 3);
        fill(g, shoes, 16, 61, 16, 3);
        g.dispose();
        return out;
    }

    private static void fill(Graphics2D g, Color color, int x, int y, int width, int height) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }
}
