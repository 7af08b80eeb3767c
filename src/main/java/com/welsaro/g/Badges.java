package com.welsaro.g;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/** Badge variants: chat-text prefixes encoding a variant, and sprite drawing. */
public final class Badges {

    private static final String[] VARIANTS = { "default", "owner", "admin", "staff", "partner",
            "media", "vip" };
    /**
     * Index-aligned with VARIANTS. Both arrays must keep the same length and order, or prefix and
     * parse disagree.
     */
    private static final char[] CODES = { 'g', 'h', 'i', 'j', 'p', 'q', 's' };
    private static final String GAP = "   ";
    private static final Map<String, ResourceLocation> TEXTURES = new HashMap<>();

    private Badges() {
    }

    public static String prefix(String variant) {
        for (int index = 0; index < VARIANTS.length; index++) {
            if (VARIANTS[index].equals(variant)) {
                // The prefix is the section sign, the variant's code, then GAP. parse expects
                // exactly this shape.
                return "§" + CODES[index] + GAP;
            }
        }
        // Unknown or null variants fall back to the first code.
        return "§" + CODES[0] + GAP;
    }

    /** Reverse lookup of a prefix: returns the variant id, or null. */
    public static String parse(String text) {
        // A prefix needs at least the section sign, one code character and the full gap.
        if (text == null || text.length() < 2 + GAP.length() || text.charAt(0) != '§'
                || !text.startsWith(GAP, 2)) {
            return null;
        }
        char code = text.charAt(1);
        for (int index = 0; index < CODES.length; index++) {
            if (CODES[index] == code) {
                return VARIANTS[index];
            }
        }
        return null;
    }

    public static void draw(String variant, float x, float y, float size, float alpha) {
        // One ResourceLocation is cached per variant id. Any id, even an unknown one, gets a path
        // built from it.
        ResourceLocation texture = TEXTURES.computeIfAbsent(variant,
                id -> new ResourceLocation("welsaro", "textures/gui/sprites/badge/" + id + ".png"));
        Minecraft.func_71410_x().func_110434_K().func_110577_a(texture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D,
                GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D,
                GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GlStateManager.func_179098_w();
        GlStateManager.func_179147_l();
        GlStateManager.func_179120_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        // Truncates, then clamps to 0..255. For example, 0.5 gives 127.
        int opacity = Math.max(0, Math.min(255, (int) (alpha * 255.0F)));
        Tessellator tessellator = Tessellator.func_178181_a();
        WorldRenderer buffer = tessellator.func_178180_c();
        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181709_i);
        // Corners run bottom-left, bottom-right, top-right, top-left. Each has UV set to the
        // matching corner, so the whole sprite maps onto the square with v growing downward.
        buffer.func_181662_b(x, y + size, 0.0D).func_181673_a(0.0D, 1.0D)
                .func_181669_b(255, 255, 255, opacity).func_181675_d();
        buffer.func_181662_b(x + size, y + size, 0.0D).func_181673_a(1.0D, 1.0D)
                .func_181669_b(255, 255, 255, opacity).func_181675_d();
        buffer.func_181662_b(x + size, y, 0.0D).func_181673_a(1.0D, 0.0D)
                .func_181669_b(255, 255, 255, opacity).func_181675_d();
        buffer.func_181662_b(x, y, 0.0D).func_181673_a(0.0D, 0.0D)
                .func_181669_b(255, 255, 255, opacity).func_181675_d();
        tessellator.func_78381_a();
    }

    /** Alpha fraction (0..1) of an ARGB tint color; a zero alpha byte counts as opaque. */
    public static float alphaOf(int color) {
        // A zero alpha byte counts as opaque, so a plain 0xRRGGBB color is fully visible.
        // 0x80FFFFFF gives 128/255, about 0.502.
        int alpha = color >>> 24;
        return alpha == 0 ? 1.0F : alpha / 255.0F;
    }
}
