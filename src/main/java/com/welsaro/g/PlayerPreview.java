/*
 * Renders the wide or slim player model with a given skin at a GUI position. draw picks one of two
 * lazily built models, poses it from the wall clock, opens a matrix and sets GL state including
 * the blend and alpha functions. It then binds the skin, renders twelve parts, optionally adds the
 * cosmetic layer, and reverts its state and closes the matrix. The models are static and shared,
 * so pose rewrites their angles on every call.
 */
package com.welsaro.g;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ModelPlayer;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/** Draws the vanilla player model with a given skin in a gently animated idle pose. */
public final class PlayerPreview {
    private static ModelPlayer wide;
    private static ModelPlayer slim;

    private PlayerPreview() {
    }

    /**
     * This overload is the full one with cosmetics off.
     */
    public static void draw(ResourceLocation skin, boolean slim,
                            float x, float y, float size, float rotationY, float rotationX,
                            Minecraft minecraft) {
        draw(skin, slim, x, y, size, rotationY, rotationX, minecraft, false);
    }

    public static void draw(ResourceLocation skin, boolean slim,
                            float x, float y, float size, float rotationY, float rotationX,
                            Minecraft minecraft, boolean cosmetics) {
        ModelPlayer model = slim ? slim() : wide();
        // Half the requested size is the GL scale, so a size of 64 draws at 32.
        float scale = size / 2F;
        // The millisecond clock is folded to 0 through 99.999 seconds, which keeps the float small
        // for the sine calls in pose.
        pose(model, (System.currentTimeMillis() % 100000L) / 1000F);

        GlStateManager.func_179094_E();
        // Clearing depth stops anything drawn earlier from hiding parts of the model, which is
        // drawn with depth testing on.
        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
        GlStateManager.func_179126_j();
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179142_g();
        GlStateManager.func_179109_b(x, y + size, 50F);
        GlStateManager.func_179152_a(-scale, scale, scale);
        GlStateManager.func_179114_b(180F, 0F, 0F, 1F);
        GlStateManager.func_179114_b(135F, 0F, 1F, 0F);
        RenderHelper.func_74519_b();
        GlStateManager.func_179114_b(-135F, 0F, 1F, 0F);
        GlStateManager.func_179114_b(-rotationX, 1F, 0F, 0F);
        GlStateManager.func_179114_b(180F - rotationY, 0F, 1F, 0F);
        GlStateManager.func_179091_B();
        GlStateManager.func_179152_a(-1F, -1F, 1F);
        GlStateManager.func_179109_b(0F, -1.5078125F, 0F);
        GlStateManager.func_179131_c(1F, 1F, 1F, 1F);
        GlStateManager.func_179129_p();
        GlStateManager.func_179141_d();
        // Fully transparent skin pixels (alpha at or below 0.1) are discarded.
        GlStateManager.func_179092_a(GL11.GL_GREATER, 0.1F);
        GlStateManager.func_179147_l();
        GlStateManager.func_179120_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        GlStateManager.func_179098_w();
        minecraft.func_110434_K().func_110577_a(skin);
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240F, 240F);

        // One sixteenth is passed to every part and to the cosmetic layer, so both render at the
        // same unit.
        float pixel = 0.0625F;
        // The last six entries are the counterparts that pose pairs with the first six through
        // func_178685_a, so all twelve render in one pose.
        ModelRenderer[] parts = {
                model.field_78116_c, model.field_78115_e,
                model.field_178723_h, model.field_178724_i,
                model.field_178721_j, model.field_178722_k,
                model.field_178720_f, model.field_178730_v,
                model.field_178732_b, model.field_178734_a,
                model.field_178731_d, model.field_178733_c
        };
        for (ModelRenderer part : parts) {
            part.func_78785_a(pixel);
        }
        if (cosmetics) {
            // Any Throwable from the cosmetic layer is swallowed, so the restore steps below still
            // run and the matrix is closed.
            try {
                CosmeticLayer.renderSelfPreview(model, pixel);
            } catch (Throwable ignored) {
            }
            // Texturing is re-enabled and the colour reset to opaque white in case the layer left
            // either changed.
            GlStateManager.func_179098_w();
            GlStateManager.func_179131_c(1F, 1F, 1F, 1F);
        }

        GlStateManager.func_179089_o();
        GlStateManager.func_179101_C();
        RenderHelper.func_74518_a();
        GlStateManager.func_179097_i();
        GlStateManager.func_179119_h();
        GlStateManager.func_179138_g(OpenGlHelper.field_77476_b);
        GlStateManager.func_179090_x();
        GlStateManager.func_179138_g(OpenGlHelper.field_77478_a);
        GlStateManager.func_179121_F();
    }

    /**
     * The six main parts are zeroed first because the shared models keep the previous call's
     * angles. The two arms then swing in opposite directions. At one second bob is about 0.05, so
     * one arm's field_78808_h is 0.11 and the other's is -0.11.
     */
    private static void pose(ModelPlayer model, float seconds) {
        float bob = (float) Math.sin(seconds * 1.6F) * 0.05F;
        reset(model.field_78116_c);
        reset(model.field_78115_e);
        reset(model.field_178721_j);
        reset(model.field_178722_k);
        reset(model.field_178723_h);
        reset(model.field_178724_i);
        model.field_178723_h.field_78808_h = 0.06F + bob;
        model.field_178724_i.field_78808_h = -0.06F - bob;
        model.field_178723_h.field_78795_f = (float) Math.sin(seconds * 1.1F) * 0.04F;
        model.field_178724_i.field_78795_f = -(float) Math.sin(seconds * 1.1F) * 0.04F;
        ModelPlayer.func_178685_a(model.field_78116_c, model.field_178720_f);
        ModelPlayer.func_178685_a(model.field_78115_e, model.field_178730_v);
        ModelPlayer.func_178685_a(model.field_178723_h, model.field_178732_b);
        ModelPlayer.func_178685_a(model.field_178724_i, model.field_178734_a);
        ModelPlayer.func_178685_a(model.field_178721_j, model.field_178731_d);
        ModelPlayer.func_178685_a(model.field_178722_k, model.field_178733_c);
    }

    private static void reset(ModelRenderer renderer) {
        renderer.field_78795_f = 0F;
        renderer.field_78796_g = 0F;
        renderer.field_78808_h = 0F;
    }

    /**
     * The model is built on first use and then reused; slim() does the same with true.
     */
    private static ModelPlayer wide() {
        if (wide == null) {
            wide = new ModelPlayer(0F, false);
        }
        return wide;
    }

    private static ModelPlayer slim() {
        if (slim == null) {
            slim = new ModelPlayer(0F, true);
        }
        return slim;
    }
}
