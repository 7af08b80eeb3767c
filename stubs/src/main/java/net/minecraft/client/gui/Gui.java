// Stand-in for Minecraft 1.8.9: rectangle, text and texture drawing helpers of the GUI.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;

import org.lwjgl.opengl.GL11;

public class Gui {
    /** Fills the rectangle with an ARGB colour. */
    public static void func_73734_a(int left, int top, int right, int bottom, int color) {
        // The game's drawRect first swaps reversed edges and fills with a flat colour; this stub
        // passes the edges unchanged to the gradient fill, using one colour for both ends.
        func_73733_a(left, top, right, bottom, color, color);
    }

    /** Fills the rectangle with a vertical gradient between two ARGB colours. */
    protected static void func_73733_a(int left, int top, int right, int bottom, int startColor, int endColor) {
        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        GlStateManager.func_179118_c();
        GlStateManager.func_179120_a(770, 771, 1, 0);
        GlStateManager.func_179103_j(GL11.GL_SMOOTH);
        WorldRenderer buffer = Tessellator.func_178181_a().func_178180_c();
        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);
        buffer.func_181662_b(right, top, 0.0D).func_181669_b(startColor >> 16 & 255, startColor >> 8 & 255, startColor & 255, startColor >>> 24).func_181675_d();
        buffer.func_181662_b(left, top, 0.0D).func_181669_b(startColor >> 16 & 255, startColor >> 8 & 255, startColor & 255, startColor >>> 24).func_181675_d();
        buffer.func_181662_b(left, bottom, 0.0D).func_181669_b(endColor >> 16 & 255, endColor >> 8 & 255, endColor & 255, endColor >>> 24).func_181675_d();
        buffer.func_181662_b(right, bottom, 0.0D).func_181669_b(endColor >> 16 & 255, endColor >> 8 & 255, endColor & 255, endColor >>> 24).func_181675_d();
        Tessellator.func_178181_a().func_78381_a();
        GlStateManager.func_179103_j(GL11.GL_FLAT);
        GlStateManager.func_179084_k();
        GlStateManager.func_179141_d();
        GlStateManager.func_179098_w();
        // This stub resets the GL colour to white at the end, which the game's gradient fill does
        // not do; z is also fixed at 0 here instead of the GUI's z level.
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
    }

    public void func_73732_a(FontRenderer font, String text, int x, int y, int color) {
        font.func_175063_a(text, x - font.func_78256_a(text) / 2, y, color);
    }

    /** Draws part of the bound 256x256 texture. */
    public void func_73729_b(int x, int y, int textureX, int textureY, int width, int height) {
        func_146110_a(x, y, textureX, textureY, width, height, 256.0F, 256.0F);
    }

    /** Draws part of the bound texture, given its size. */
    public static void func_146110_a(int x, int y, float u, float v, int width, int height, float textureWidth, float textureHeight) {
        WorldRenderer buffer = Tessellator.func_178181_a().func_178180_c();
        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181707_g);
        buffer.func_181662_b(x, y + height, 0.0D).func_181673_a(u / textureWidth, (v + height) / textureHeight).func_181675_d();
        buffer.func_181662_b(x + width, y + height, 0.0D).func_181673_a((u + width) / textureWidth, (v + height) / textureHeight).func_181675_d();
        buffer.func_181662_b(x + width, y, 0.0D).func_181673_a((u + width) / textureWidth, v / textureHeight).func_181675_d();
        buffer.func_181662_b(x, y, 0.0D).func_181673_a(u / textureWidth, v / textureHeight).func_181675_d();
        Tessellator.func_178181_a().func_78381_a();
    }
}
