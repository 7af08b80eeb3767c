package com.welsaro.g;

import java.util.UUID;

/** Static drawing shortcuts over Welsaro.renderer(), in scaled GUI pixels with ARGB colours. */
public final class Draw {

    private Draw() {
    }

    public static void drawRect(float x, float y, float width, float height, int color) {
        Welsaro.renderer().rect(x, y, width, height, color);
    }

    public static void drawRoundedRect(float x, float y, float width, float height, float radius, int color) {
        Welsaro.renderer().roundedRect(x, y, width, height, radius, color);
    }

    public static void drawRoundedGradient(float x, float y, float width, float height, float radius, int top, int bottom) {
        Welsaro.renderer().roundedGradient(x, y, width, height, radius, top, bottom);
    }

    public static void drawRoundedOutline(float x, float y, float width, float height, float radius, float thickness, int color) {
        Welsaro.renderer().roundedOutline(x, y, width, height, radius, thickness, color);
    }

    public static void drawCircle(float centerX, float centerY, float radius, int color) {
        Welsaro.renderer().circle(centerX, centerY, radius, color);
    }

    public static void drawLine(float x1, float y1, float x2, float y2, float width, int color) {
        Welsaro.renderer().line(x1, y1, x2, y2, width, color);
    }

    public static void drawMenuBackground(int width, int height) {
        Welsaro.renderer().menuBackground(width, height);
    }

    public static void pushMatrix() {
        Welsaro.renderer().pushMatrix();
    }

    public static void popMatrix() {
        Welsaro.renderer().popMatrix();
    }

    public static void translate(float x, float y) {
        Welsaro.renderer().translate(x, y);
    }

    public static void scale(float x, float y) {
        Welsaro.renderer().scale(x, y);
    }

    /** Scales by factor around the point (cx, cy), which stays in place. */
    public static void scaleAround(float centerX, float centerY, float factor) {
        translate(centerX, centerY);
        scale(factor, factor);
        translate(-centerX, -centerY);
    }

    /** Clips drawing to the rectangle until endScissor; nested clips intersect. */
    public static void scissor(float x, float y, float width, float height) {
        Welsaro.renderer().pushScissor(x, y, width, height);
    }

    public static void endScissor() {
        Welsaro.renderer().popScissor();
    }

    /** The local player's model with its feet at (x, y). */
    public static void drawPlayer(float x, float y, float size, float yaw, float pitch) {
        Welsaro.renderer().playerModel(x, y, size, yaw, pitch);
    }

    /** A player model in the given skin, wearing the local player's cosmetics, top at y. */
    public static void drawCosmeticPreview(TextureHandle skin, boolean slim, float x, float y, float size, float yaw, float pitch) {
        Welsaro.renderer().skinModelWithCosmetics(skin, slim, x, y, size, yaw, pitch);
    }

    public static void drawTexture(TextureHandle texture, float x, float y, float width, float height) {
        // UVs 0..1 draw the whole texture.
        drawTexture(texture, x, y, width, height, 0.0F, 0.0F, 1.0F, 1.0F);
    }

    public static void drawTexture(TextureHandle texture, float x, float y, float width, float height,
                                   float u0, float v0, float u1, float v1) {
        // A colour of -1 is 0xFFFFFFFF in ARGB, an opaque white tint.
        Welsaro.renderer().texture(texture, x, y, width, height, u0, v0, u1, v1, -1);
    }

    public static void drawItem(ItemInfo item, float x, float y) {
        Welsaro.renderer().item(item, x, y);
    }

    /** Right and bottom edges are outside. */
    public static boolean isHovered(int mouseX, int mouseY, float x, float y, float width, float height) {
        return DrawUtil.isHovered(mouseX, mouseY, x, y, width, height);
    }

    /** The player's face from HeadCache; a grey square stands in while it downloads. */
    public static void drawHead(UUID uuid, float x, float y, float size) {
        TextureHandle head = HeadCache.get(uuid);
        if (head == null) {
            // The radius scales with the size, e.g. a 24 px head gets 4 px corners.
            drawRoundedRect(x, y, size, size, size / 6.0F, 0xFF3A3848);
        } else {
            drawTexture(head, x, y, size, size);
        }
    }
}
