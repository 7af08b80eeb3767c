/*
 * Reports a combined scale, guiScale times the model-view matrix scale. guiScale derives an
 * integer factor from window size, the scale setting and the unicode flag, and recomputes it only
 * when one of them changes. Between beginPass and endPass the matrix scale lives in passScale,
 * which scale, push and pop update to follow the matrix calls, so queries skip the GL read.
 * Outside a pass, each matrixScale call reads GL. All state is static and shared.
 */
package com.welsaro.g;

import java.nio.FloatBuffer;

import net.minecraft.client.Minecraft;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public final class GuiScaleTracker {
    private static final FloatBuffer MATRIX = BufferUtils.createFloatBuffer(16);
    private static final float[] STACK = new float[64];

    private static float passScale = -1F;
    private static int depth;
    private static int cachedWidth = -1;
    private static int cachedHeight = -1;
    private static int cachedSetting = -1;
    private static boolean cachedUnicode;
    private static int cachedFactor = 1;

    private GuiScaleTracker() {
    }

    public static int guiScale() {
        Minecraft minecraft = Minecraft.func_71410_x();
        int setting = minecraft.field_71474_y.field_74335_Z;
        boolean unicode = minecraft.func_152349_b();
        if (minecraft.field_71443_c != cachedWidth
                || minecraft.field_71440_d != cachedHeight
                || setting != cachedSetting
                || unicode != cachedUnicode) {
            int factor = 1;
            // A setting of 0 caps the factor only at 1000, so in practice the window size alone
            // limits it.
            int limit = setting == 0 ? 1000 : setting;
            // The factor grows while the next step still leaves at least 320 by 240. A 1920x1080
            // window gives 4, since 1080/5 is 216. A 1280x720 window gives 3, which the unicode
            // rule below lowers to 2.
            while (factor < limit && minecraft.field_71443_c / (factor + 1) >= 320
                    && minecraft.field_71440_d / (factor + 1) >= 240) {
                factor++;
            }
            if (unicode && factor % 2 != 0 && factor != 1) {
                factor--;
            }
            cachedWidth = minecraft.field_71443_c;
            cachedHeight = minecraft.field_71440_d;
            cachedSetting = setting;
            cachedUnicode = unicode;
            cachedFactor = factor;
        }
        return cachedFactor;
    }

    public static float matrixScale() {
        if (passScale > 0F) {
            return passScale;
        }
        return readMatrixScale();
    }

    private static float readMatrixScale() {
        MATRIX.clear();
        GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, MATRIX);
        float x = MATRIX.get(0);
        float y = MATRIX.get(1);
        float length = (float) Math.sqrt(x * x + y * y);
        // This uses the length of the first column's x and y entries, so rotation about z leaves
        // it unchanged. A near-zero length falls back to 1.
        return length > 0.0001F ? length : 1F;
    }

    public static float current() {
        return guiScale() * matrixScale();
    }

    public static void beginPass() {
        passScale = readMatrixScale();
        depth = 0;
    }

    public static void endPass() {
        passScale = -1F;
        depth = 0;
    }

    public static void push() {
        if (passScale <= 0F || depth >= STACK.length) {
            return;
        }
        STACK[depth++] = passScale;
    }

    public static void pop() {
        if (passScale <= 0F || depth <= 0) {
            return;
        }
        passScale = STACK[--depth];
    }

    public static void scale(float factor) {
        if (passScale > 0F) {
            // Only the x factor is tracked, and its sign is dropped, so scale(-2) doubles
            // passScale.
            passScale *= Math.abs(factor);
        }
    }
}
