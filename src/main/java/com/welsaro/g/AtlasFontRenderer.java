/*
 * Draws text from a glyph atlas at the current GUI scale and returns the x position where the text
 * ends. Both public draw methods go through render. render snaps the origin to a screen pixel and
 * asks the atlas to lay out the text at an integer pixel scale. It turns each placed glyph into a
 * textured quad in the shared DrawBatch, then closes the text batch. An atlas page gets a texture
 * id the first time a glyph from it is drawn, and later draws from that page reuse the id.
 */
package com.welsaro.g;

import net.minecraft.client.renderer.texture.TextureUtil;

public class AtlasFontRenderer {
    private final FontAtlas atlas;

    public AtlasFontRenderer(FontAtlas atlas) {
        this.atlas = atlas;
    }

    public float drawString(String text, float x, float y, int color) {
        return render(text, x, y, color, false);
    }

    public float drawStringWithShadow(String text, float x, float y, int color) {
        // The shadow is drawn first, half a unit down and right, in black at a third of the text's
        // alpha, but at least 4, since 0 to 3 counts as opaque. Opaque text gets a shadow alpha of 85.
        render(text, x + 0.5F, y + 0.5F, Math.max(4, alphaOf(color) / 3) << 24, true);
        // The returned end position comes from this unshifted pass, so the half-unit shadow offset
        // never changes the reported position.
        return render(text, x, y, color, false);
    }

    public float getWidth(String text) {
        return atlas.width(text);
    }

    public float getHeight() {
        return atlas.height();
    }

    private float render(String text, float x, float y, int color, boolean shadow) {
        if (text == null || text.isEmpty()) return x;

        float scale = GuiScaleTracker.current();
        int npot = FontAtlas.pixelScale(scale);
        // Alpha comes once from the caller's colour, while red, green and blue come from the argb
        // the layout passes for each glyph.
        float alpha = alphaOf(color) / 255.0F;
        // The layout works in pixels at the integer scale npot, and multiplying by invScale turns
        // pixels back into GUI units; with npot 2, a 10-pixel advance becomes 5 units.
        float invScale = 1.0F / npot;

        // Snap the origin to a whole screen pixel.
        float ox = Math.round(x * scale) / scale;
        // Example: x 10.3 at scale 2 gives round(20.6) = 21, so ox is 10.5.
        float oy = Math.round(y * scale) / scale;

        float advance = atlas.layout(text, npot, color, shadow,
                (page, glyph, px, py, argb) -> {
                    float gx = ox + px * invScale;
                    float gy = oy + py * invScale;
                    // The UV corners are the glyph's pixel rectangle divided by the page size.
                    DrawBatch.glyph(textureId(page),
                            gx, gy,
                            gx + glyph.width * invScale, gy + glyph.height * invScale,
                            (float) glyph.x / page.width, (float) glyph.y / page.height,
                            (float) (glyph.x + glyph.width) / page.width,
                            (float) (glyph.y + glyph.height) / page.height,
                            ((argb >> 16) & 255) / 255.0F,
                            ((argb >> 8) & 255) / 255.0F,
                            (argb & 255) / 255.0F,
                            alpha);
                });

        DrawBatch.endText();
        // The end position is the snapped origin plus the scaled advance, not the unsnapped x.
        return ox + advance * invScale;
    }

    private static int textureId(FontAtlas.Page page) {
        // On the first use of a page, a new id from TextureUtil is filled with the page image, the
        // image is released and the id is stored in page.handle. Later calls return the stored id.
        if (page.handle == null) {
            int id = TextureUtil.func_110996_a();
            TextureUtil.func_110989_a(id, page.image(), true, false);
            page.releaseImage();
            page.handle = id;
        }
        return (Integer) page.handle;
    }

    private static int alphaOf(int color) {
        // Example: 0x80FFFFFF gives 128, and a plain 0xFF0000 with no alpha byte gives 255.
        int alpha = color >>> 24;
        return alpha <= 3 ? 255 : alpha;
    }
}
