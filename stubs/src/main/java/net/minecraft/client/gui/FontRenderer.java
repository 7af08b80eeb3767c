// Stand-in for Minecraft 1.8.9: the game's 8-pixel font. The game's ascii.png is not available,
// so the glyph sheet (16x16 cells, chars 0-255) is drawn at start from the JDK's sans-serif font.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.texture.DynamicTexture;

import org.lwjgl.opengl.GL11;

public class FontRenderer {
    private static final int CELL = 16;
    public int field_78288_b = 9;
    private final float[] widths = new float[256];
    private final int[] colors = new int[32];
    private final DynamicTexture sheet;

    public FontRenderer() {
        BufferedImage image = new BufferedImage(CELL * 16, CELL * 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
        graphics.setColor(Color.WHITE);
        FontMetrics metrics = graphics.getFontMetrics();
        for (int c = 32; c < 256; c++) {
            graphics.drawString(String.valueOf((char) c), c % 16 * CELL, c / 16 * CELL + 13);
            // Half the pixel width (cells are drawn at half size) plus one unit of spacing.
            widths[c] = metrics.charWidth((char) c) / 2.0F + 1.0F;
        }
        graphics.dispose();
        sheet = new DynamicTexture(image);
        // The 16 formatting colours, then their shadow versions at a quarter brightness.
        for (int i = 0; i < 32; i++) {
            int base = (i >> 3 & 1) * 85;
            int red = (i >> 2 & 1) * 170 + base + (i == 6 ? 85 : 0);
            int green = (i >> 1 & 1) * 170 + base;
            int blue = (i & 1) * 170 + base;
            if (i >= 16) {
                red /= 4;
                green /= 4;
                blue /= 4;
            }
            colors[i] = red << 16 | green << 8 | blue;
        }
    }

    public int func_78276_b(String text, int x, int y, int color) {
        return func_175065_a(text, x, y, color, false);
    }

    public int func_175063_a(String text, float x, float y, int color) {
        return func_175065_a(text, x, y, color, true);
    }

    /** Draws the text (with "§x" colour codes) and returns the x after it. */
    public int func_175065_a(String text, float x, float y, int color, boolean shadow) {
        if (text == null) {
            return 0;
        }
        // A colour without alpha bits is drawn opaque, as in the game.
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        int end = 0;
        if (shadow) {
            end = render(text, x + 1.0F, y + 1.0F, (color & 0xFCFCFC) >> 2 | color & 0xFF000000, true);
        }
        return Math.max(end, render(text, x, y, color, false));
    }

    public int func_78256_a(String text) {
        if (text == null) {
            return 0;
        }
        float width = 0.0F;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
            } else {
                // Unlike the game, bold (§l) adds no extra width, and characters from 256 up take
                // the width of '?' instead of a unicode glyph width.
                width += widths[c < 256 ? c : '?'];
            }
        }
        return (int) Math.ceil(width);
    }

    private int render(String text, float x, float y, int color, boolean shadow) {
        int alpha = color >>> 24;
        GlStateManager.func_179098_w();
        GlStateManager.func_179144_i(sheet.func_110552_b());
        setColor(color & 0xFFFFFF, alpha);
        GL11.glBegin(GL11.GL_QUADS);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                // Only colour codes and §r take effect in this stub; the game also applies the k,
                // l, m, n and o styles, which are skipped here along with their code character.
                int code = "0123456789abcdef".indexOf(Character.toLowerCase(text.charAt(++i)));
                if (code >= 0) {
                    setColor(colors[shadow ? code + 16 : code], alpha);
                } else if (Character.toLowerCase(text.charAt(i)) == 'r') {
                    setColor(color & 0xFFFFFF, alpha);
                }
                continue;
            }
            if (c >= 256) {
                // Characters from 256 up are drawn as '?', where the game draws them from its
                // unicode glyph pages.
                c = '?';
            }
            float u = c % 16 / 16.0F;
            float v = c / 16 / 16.0F;
            float s = 1.0F / 16.0F;
            GL11.glTexCoord2f(u, v);
            GL11.glVertex2f(x, y);
            GL11.glTexCoord2f(u, v + s);
            GL11.glVertex2f(x, y + 8.0F);
            GL11.glTexCoord2f(u + s, v + s);
            GL11.glVertex2f(x + 8.0F, y + 8.0F);
            GL11.glTexCoord2f(u + s, v);
            GL11.glVertex2f(x + 8.0F, y);
            x += widths[c];
        }
        GL11.glEnd();
        return (int) x;
    }

    private static void setColor(int rgb, int alpha) {
        GL11.glColor4ub((byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, (byte) alpha);
    }
}
