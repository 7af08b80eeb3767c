/*
 * Implements Renderer on the fixed-function GL pipeline. Shape calls forward to DrawUtil, while
 * calls that change GL state here call DrawBatch.flush first. Scissor rectangles form a stack in
 * window pixels, each clipped to its parent. pushMatrix, popMatrix and scale keep GuiScaleTracker
 * in step with the GL matrix. Each ClientFont gets one cached AtlasFontRenderer. Texture, item,
 * effect and skin handles of another platform type return without drawing.
 */
package com.welsaro.g;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.potion.Potion;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * Draw API implementation on top of the legacy GL pipeline.
 */
public final class WelsaroRenderer implements Renderer {
    private static final ResourceLocation INVENTORY = new ResourceLocation("textures/gui/container/inventory.png");
    private final Minecraft mc = Minecraft.func_71410_x();
    private final Map<ClientFont, AtlasFontRenderer> fonts = new HashMap<ClientFont, AtlasFontRenderer>();
    /**
     * Each entry is {left, bottom, width, height}, and only the last one is applied to GL.
     */
    private final Deque<int[]> scissors = new ArrayDeque<int[]>();

    @Override
    public void rect(float x, float y, float width, float height, int color) {
        DrawUtil.drawRect(x, y, width, height, color);
    }

    @Override
    public void gradient(float x, float y, float width, float height,
                         int startColor, int endColor, boolean horizontal) {
        DrawUtil.drawGradientRect(x, y, width, height, startColor, endColor, horizontal);
    }

    @Override
    public void roundedRect(float x, float y, float width, float height, float radius, int color) {
        DrawUtil.drawRoundedRect(x, y, width, height, radius, color);
    }

    @Override
    public void roundedGradient(float x, float y, float width, float height, float radius,
                                int startColor, int endColor) {
        DrawUtil.drawRoundedGradient(x, y, width, height, radius, startColor, endColor);
    }

    @Override
    public void roundedOutline(float x, float y, float width, float height, float radius,
                               float thickness, int color) {
        DrawUtil.drawRoundedOutline(x, y, width, height, radius, thickness, color);
    }

    @Override
    public void shadow(float x, float y, float width, float height, float radius,
                       float softness, int color) {
        DrawUtil.drawShadow(x, y, width, height, radius, softness, color);
    }

    @Override
    public void circle(float x, float y, float radius, int color) {
        DrawUtil.drawCircle(x, y, radius, color);
    }

    @Override
    public void ringSegment(float x, float y, float radius, float innerRadius,
                            float startAngle, float endAngle, int color) {
        DrawUtil.drawRingSegment(x, y, radius, innerRadius, startAngle, endAngle, color);
    }

    @Override
    public void line(float x1, float y1, float x2, float y2, float lineWidth, int color) {
        DrawUtil.drawLine(x1, y1, x2, y2, lineWidth, color);
    }

    @Override
    public void pushScissor(float x, float y, float width, float height) {
        DrawBatch.flush();
        // Only guiScale is applied, so x and y must be GUI units before any translate or scale.
        // The y flip follows GL counting scissor rows from the bottom. With scale 2, an
        // mc.field_71440_d of 480 and a rectangle of 10, 20, 100, 50, the result is {20, 340, 200,
        // 100}.
        int scale = GuiScaleTracker.guiScale();
        int[] scissor = new int[] {
                (int) (x * scale),
                (int) (mc.field_71440_d - (y + height) * scale),
                (int) Math.max(0F, width * scale),
                (int) Math.max(0F, height * scale)
        };
        int[] parent = scissors.peekLast();
        // The new rectangle is clipped to its parent: {50,50,100,100} inside {0,0,100,100} becomes
        // {50,50,50,50}. Rectangles that do not overlap get zero width or height, so nothing
        // passes.
        if (parent != null) {
            int left = Math.max(scissor[0], parent[0]);
            int bottom = Math.max(scissor[1], parent[1]);
            int right = Math.min(scissor[0] + scissor[2], parent[0] + parent[2]);
            int top = Math.min(scissor[1] + scissor[3], parent[1] + parent[3]);
            scissor = new int[] {left, bottom, Math.max(0, right - left), Math.max(0, top - bottom)};
        }
        scissors.addLast(scissor);
        applyScissor();
    }

    @Override
    public void popScissor() {
        DrawBatch.flush();
        // On an empty stack pollLast returns null instead of throwing, and applyScissor then turns
        // the test off.
        scissors.pollLast();
        applyScissor();
    }

    /**
     * This re-applies the top rectangle, or disables scissoring when none is left, so popping the
     * last one restores unclipped drawing.
     */
    private void applyScissor() {
        int[] scissor = scissors.peekLast();
        if (scissor == null) {
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            return;
        }
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(scissor[0], scissor[1], scissor[2], scissor[3]);
    }

    @Override
    public void pushMatrix() {
        DrawBatch.flush();
        GlStateManager.func_179094_E();
        // The tracker is pushed and popped with the GL matrix so its pass scale follows nesting;
        // it ignores both calls when no pass is active.
        GuiScaleTracker.push();
    }

    @Override
    public void popMatrix() {
        DrawBatch.flush();
        GlStateManager.func_179121_F();
        GuiScaleTracker.pop();
    }

    @Override
    public void translate(float x, float y) {
        DrawBatch.flush();
        // Translation changes no scale, so GuiScaleTracker is not told.
        GlStateManager.func_179109_b(x, y, 0F);
    }

    @Override
    public void scale(float x, float y) {
        // Scissor rectangles remain expressed in framebuffer pixels regardless of matrix changes.
        DrawBatch.flush();
        GlStateManager.func_179152_a(x, y, 1F);
        GuiScaleTracker.scale(x);
    }

    /**
     * One AtlasFontRenderer per font is built from FontAtlas.of on first use and kept in the map
     * for this renderer's lifetime.
     */
    private AtlasFontRenderer font(ClientFont font) {
        AtlasFontRenderer renderer = fonts.get(font);
        if (renderer == null) {
            renderer = new AtlasFontRenderer(FontAtlas.of(font));
            fonts.put(font, renderer);
        }
        return renderer;
    }

    @Override
    public float drawText(ClientFont font, String text, float x, float y, int color, boolean shadow) {
        AtlasFontRenderer renderer = font(font);
        return shadow ? renderer.drawStringWithShadow(text, x, y, color)
                      : renderer.drawString(text, x, y, color);
    }

    @Override
    public float textWidth(ClientFont font, String text) {
        return font(font).getWidth(text);
    }

    @Override
    public float textHeight(ClientFont font) {
        return font(font).getHeight();
    }

    @Override
    public float drawGameText(String text, float x, float y, int color, boolean shadow) {
        DrawBatch.flush();
        // Blending is switched on before the game's font renderer runs. The colour is reset to
        // opaque white afterwards, so the next draw does not start from the text colour.
        GlStateManager.func_179147_l();
        int endX = mc.field_71466_p.func_175065_a(text, x, y, color, shadow);
        GlStateManager.func_179131_c(1F, 1F, 1F, 1F);
        return endX;
    }

    @Override
    public int gameTextWidth(String text) {
        return mc.field_71466_p.func_78256_a(text);
    }

    @Override
    public void texture(TextureHandle texture, float x, float y, float width, float height,
                        float u0, float v0, float u1, float v1, int tint) {
        // Only MinecraftPlatform textures are drawable here; any other handle is ignored without
        // error.
        if (!(texture instanceof MinecraftPlatform.LegacyTexture)) {
            return;
        }
        DrawBatch.flush();
        mc.func_110434_K().func_110577_a(((MinecraftPlatform.LegacyTexture) texture).getLocation());
        drawTexturedQuad(x, y, width, height, u0, v0, u1, v1, tint);
    }

    /**
     * Because this is static, callers need no renderer instance. It binds no texture itself, so
     * one must already be bound.
     */
    public static void drawTexturedQuad(float x, float y, float width, float height,
                                        float u0, float v0, float u1, float v1, int color) {
        GlStateManager.func_179098_w();
        GlStateManager.func_179147_l();
        GlStateManager.func_179120_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        // The colour is ARGB: 0x80FF0000 gives red 1, green 0, blue 0 and alpha 128/255, about
        // 0.5. The unsigned shift keeps alpha in 0 to 255 when the top bit is set.
        GlStateManager.func_179131_c((color >> 16 & 0xFF) / 255F, (color >> 8 & 0xFF) / 255F,
                                     (color & 0xFF) / 255F, (color >>> 24) / 255F);
        Tessellator tessellator = Tessellator.func_178181_a();
        WorldRenderer renderer = tessellator.func_178180_c();
        // Vertices go bottom-left, bottom-right, top-right, top-left, with v1
        // as the bottom edge of the texture.
        renderer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181707_g);
        renderer.func_181662_b(x, y + height, 0D).func_181673_a(u0, v1).func_181675_d();
        renderer.func_181662_b(x + width, y + height, 0D).func_181673_a(u1, v1).func_181675_d();
        renderer.func_181662_b(x + width, y, 0D).func_181673_a(u1, v0).func_181675_d();
        renderer.func_181662_b(x, y, 0D).func_181673_a(u0, v0).func_181675_d();
        tessellator.func_78381_a();
        // Opaque white is restored so this tint does not carry into later draws.
        GlStateManager.func_179131_c(1F, 1F, 1F, 1F);
    }

    @Override
    public void item(ItemInfo item, float x, float y) {
        if (!(item instanceof MinecraftPlatform.LegacyItem)) {
            return;
        }
        DrawBatch.flush();
        // The item renders at 0,0 inside its own matrix moved to x,y. Blending is switched on
        // again after the pop, whatever the item render left.
        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b(x, y, 0F);
        RenderHelper.func_74520_c();
        mc.func_175599_af().func_180450_b(((MinecraftPlatform.LegacyItem) item).getStack(), 0, 0);
        RenderHelper.func_74518_a();
        GlStateManager.func_179121_F();
        GlStateManager.func_179147_l();
    }

    @Override
    public void effectIcon(EffectInfo effect, float x, float y, float size) {
        if (!(effect instanceof MinecraftPlatform.LegacyEffect)) {
            return;
        }
        // The potion is looked up in the static array by the effect's id; a null entry or a false
        // func_76400_d draws nothing.
        Potion potion = Potion.field_76425_a[((MinecraftPlatform.LegacyEffect) effect).getEffect().func_76456_a()];
        if (potion == null || !potion.func_76400_d()) {
            return;
        }
        int index = potion.func_76392_e();
        DrawBatch.flush();
        GlStateManager.func_179131_c(1F, 1F, 1F, 1F);
        GlStateManager.func_179147_l();
        mc.func_110434_K().func_110577_a(INVENTORY);
        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b(x, y, 0F);
        GlStateManager.func_179152_a(size / 18F, size / 18F, 1F);
        // Icons are 18-pixel cells, eight per row, starting at v 198 of the 256x256 inventory
        // texture, so index 10 gives u 36 and v 216. Scaling by size / 18 makes one cell size
        // units wide.
        Gui.func_146110_a(0, 0, index % 8 * 18, 198 + index / 8 * 18, 18, 18, 256F, 256F);
        GlStateManager.func_179121_F();
    }

    @Override
    public void playerModel(float x, float y, float size, float bodyYaw, float pitch) {
        // Without mc.field_71439_g there is nothing to draw. x and y are cut to ints for
        // EntityPreview.
        if (mc.field_71439_g == null) {
            return;
        }
        DrawBatch.flush();
        GlStateManager.func_179131_c(1F, 1F, 1F, 1F);
        EntityPreview.drawEntity((int) x, (int) y, size, bodyYaw, pitch, mc.field_71439_g);
    }

    @Override
    public void skinModel(TextureHandle skin, boolean slim,
                          float x, float y, float size, float rotationY, float rotationX) {
        if (!(skin instanceof MinecraftPlatform.LegacyTexture)) {
            return;
        }
        DrawBatch.flush();
        PlayerPreview.draw(((MinecraftPlatform.LegacyTexture) skin).getLocation(), slim,
                           x, y, size, rotationY, rotationX, mc);
    }

    @Override
    public void skinModelWithCosmetics(TextureHandle skin, boolean slim, float x, float y, float size,
                                       float rotationY, float rotationX) {
        if (!(skin instanceof MinecraftPlatform.LegacyTexture)) {
            return;
        }
        // This is the same as skinModel but with the cosmetic layer switched on.
        DrawBatch.flush();
        PlayerPreview.draw(((MinecraftPlatform.LegacyTexture) skin).getLocation(), slim,
                x, y, size, rotationY, rotationX, mc, true);
    }

    @Override
    public void menuBackground(int screenWidth, int screenHeight) {
        // Flushing first draws whatever DrawBatch holds before the background.
        DrawBatch.flush();
        PanoramaBackground.draw(screenWidth, screenHeight);
    }
}
