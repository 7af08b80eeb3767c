/*
 * Draws a menu background: a turning six-sided panorama cube from the game's title textures,
 * covered by five translucent gradient rectangles. drawPanorama sets its own projection and
 * model-view matrices and puts them back afterwards. It draws the cube six times with small
 * offsets and falling alpha. Motion depends only on wall-clock time, so draw just needs the screen
 * size each frame.
 */
package com.welsaro.g;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.MathHelper;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.Project;

public final class PanoramaBackground {
    /**
     * Index i holds panorama_i, matching side i in drawPanorama's face switch.
     */
    private static final ResourceLocation[] PANORAMA = new ResourceLocation[6];
    private static final int BLUR_PASSES = 6;

    static {
        for (int i = 0; i < PANORAMA.length; i++) {
            PANORAMA[i] = new ResourceLocation("textures/gui/title/background/panorama_" + i + ".png");
        }
    }

    private PanoramaBackground() {
    }

    public static void draw(int width, int height) {
        drawPanorama();

        DrawUtil.drawGradientRect(0, 0, width, height, 0xB0120E22, 0xE005040A, false);
        // These two half-height gradients meet at 0x187C5CFF in the middle and fade out toward the
        // top and bottom edges.
        DrawUtil.drawGradientRect(0, 0, width, height / 2F, 0x00000000, 0x187C5CFF, false);
        DrawUtil.drawGradientRect(0, height / 2F, width, height / 2F, 0x187C5CFF, 0x00000000, false);
        // The last two gradients cover the left and right quarters with true as the final
        // argument, and each is strongest at the outer edge.
        DrawUtil.drawGradientRect(0, 0, width / 4F, height, 0x80000000, 0x00000000, true);
        DrawUtil.drawGradientRect(width * 0.75F, 0, width / 4F, height, 0x00000000, 0x80000000, true);
    }

    // Rotating panorama cube map, drawn in several offset translucent passes.
    private static void drawPanorama() {
        Minecraft mc = Minecraft.func_71410_x();
        Tessellator tessellator = Tessellator.func_178181_a();
        WorldRenderer buffer = tessellator.func_178180_c();
        // The timer runs at 20 units per second and wraps every 7,200,000 ms, at 144,000.
        float timer = (System.currentTimeMillis() % 7_200_000L) / 50.0F;

        GlStateManager.func_179128_n(GL11.GL_PROJECTION);
        GlStateManager.func_179094_E();
        GlStateManager.func_179096_D();
        // The divisor is clamped to at least 1, so a zero value cannot divide by zero.
        Project.gluPerspective(85.0F,
                (float) mc.field_71443_c / Math.max(1, mc.field_71440_d),
                0.05F, 10.0F);
        GlStateManager.func_179128_n(GL11.GL_MODELVIEW);
        GlStateManager.func_179094_E();
        GlStateManager.func_179096_D();

        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179114_b(180.0F, 1.0F, 0.0F, 0.0F);
        GlStateManager.func_179114_b(90.0F, 0.0F, 0.0F, 1.0F);
        GlStateManager.func_179147_l();
        GlStateManager.func_179118_c();
        GlStateManager.func_179129_p();
        GlStateManager.func_179132_a(false);
        GlStateManager.func_179098_w();
        GlStateManager.func_179120_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);

        for (int layer = 0; layer < BLUR_PASSES; layer++) {
            GlStateManager.func_179094_E();

            float layerAngle = layer * 60.0F;
            // Each pass is shifted by 1/90 in a direction 60 degrees past the previous one, so the
            // six passes go once around a circle; pass 0 shifts by (1/90, 0).
            GlStateManager.func_179109_b(
                    (float) Math.cos(Math.toRadians(layerAngle)) / 90.0F,
                    (float) Math.sin(Math.toRadians(layerAngle)) / 90.0F,
                    0.0F);
            // The tilt swings between 5 and 25 degrees. The yaw turns 0.05 degrees per timer unit,
            // which is 1 degree per second.
            GlStateManager.func_179114_b(MathHelper.func_76126_a(timer / 400.0F) * 10.0F + 15.0F, 1.0F, 0.0F, 0.0F);
            GlStateManager.func_179114_b(-timer * 0.05F, 0.0F, 1.0F, 0.0F);

            // The passes use alpha 255, 127, 85, 63, 51 and 42.
            int alpha = 255 / (layer + 1);
            for (int side = 0; side < PANORAMA.length; side++) {
                GlStateManager.func_179094_E();
                // Side 0 keeps the front orientation, sides 1 to 3 turn about Y and sides 4 and 5
                // turn about X.
                switch (side) {
                case 1:
                    GlStateManager.func_179114_b(90.0F, 0.0F, 1.0F, 0.0F);
                    break;
                case 2:
                    GlStateManager.func_179114_b(180.0F, 0.0F, 1.0F, 0.0F);
                    break;
                case 3:
                    GlStateManager.func_179114_b(-90.0F, 0.0F, 1.0F, 0.0F);
                    break;
                case 4:
                    GlStateManager.func_179114_b(90.0F, 1.0F, 0.0F, 0.0F);
                    break;
                case 5:
                    GlStateManager.func_179114_b(-90.0F, 1.0F, 0.0F, 0.0F);
                    break;
                default:
                    break;
                }

                mc.func_110434_K().func_110577_a(PANORAMA[side]);
                buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181709_i);
                // Each face is a quad at z = 1 from -1 to 1 on both axes, and it maps the whole
                // texture.
                buffer.func_181662_b(-1, -1, 1).func_181673_a(0, 0).func_181669_b(255, 255, 255, alpha).func_181675_d();
                buffer.func_181662_b(1, -1, 1).func_181673_a(1, 0).func_181669_b(255, 255, 255, alpha).func_181675_d();
                buffer.func_181662_b(1, 1, 1).func_181673_a(1, 1).func_181669_b(255, 255, 255, alpha).func_181675_d();
                buffer.func_181662_b(-1, 1, 1).func_181673_a(0, 1).func_181669_b(255, 255, 255, alpha).func_181675_d();
                // Each face is drawn on its own because a different texture is bound for every
                // side.
                tessellator.func_78381_a();
                GlStateManager.func_179121_F();
            }

            GlStateManager.func_179121_F();
        }

        // The projection and model-view matrices are restored, each in the mode where it was set
        // up, and the lines after them undo the state changes made before the loop.
        GlStateManager.func_179128_n(GL11.GL_PROJECTION);
        GlStateManager.func_179121_F();
        GlStateManager.func_179128_n(GL11.GL_MODELVIEW);
        GlStateManager.func_179121_F();
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179089_o();
        GlStateManager.func_179126_j();
        GlStateManager.func_179141_d();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
    }

}
