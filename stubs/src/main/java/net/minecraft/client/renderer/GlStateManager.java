// Stand-in for Minecraft 1.8.9: GL state calls, passed straight through to OpenGL (no state cache).
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;

public class GlStateManager {
    public static void func_179141_d() {
        GL11.glEnable(GL11.GL_ALPHA_TEST);
    }

    public static void func_179118_c() {
        GL11.glDisable(GL11.GL_ALPHA_TEST);
    }

    public static void func_179092_a(int func, float ref) {
        GL11.glAlphaFunc(func, ref);
    }

    public static void func_179145_e() {
        GL11.glEnable(GL11.GL_LIGHTING);
    }

    public static void func_179140_f() {
        GL11.glDisable(GL11.GL_LIGHTING);
    }

    public static void func_179142_g() {
        GL11.glEnable(GL11.GL_COLOR_MATERIAL);
    }

    public static void func_179119_h() {
        GL11.glDisable(GL11.GL_COLOR_MATERIAL);
    }

    public static void func_179126_j() {
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    public static void func_179097_i() {
        GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    public static void func_179132_a(boolean mask) {
        GL11.glDepthMask(mask);
    }

    public static void func_179147_l() {
        GL11.glEnable(GL11.GL_BLEND);
    }

    public static void func_179084_k() {
        GL11.glDisable(GL11.GL_BLEND);
    }

    public static void func_179112_b(int src, int dst) {
        GL11.glBlendFunc(src, dst);
    }

    public static void func_179120_a(int srcColor, int dstColor, int srcAlpha, int dstAlpha) {
        // The OpenGL 1.4 call is made unconditionally, unlike the game, which falls back to an
        // extension or to plain glBlendFunc where 1.4 is missing.
        GL14.glBlendFuncSeparate(srcColor, dstColor, srcAlpha, dstAlpha);
    }

    public static void func_179089_o() {
        GL11.glEnable(GL11.GL_CULL_FACE);
    }

    public static void func_179129_p() {
        GL11.glDisable(GL11.GL_CULL_FACE);
    }

    public static void func_179091_B() {
        GL11.glEnable(GL12.GL_RESCALE_NORMAL);
    }

    public static void func_179101_C() {
        GL11.glDisable(GL12.GL_RESCALE_NORMAL);
    }

    public static void func_179138_g(int unit) {
        GL13.glActiveTexture(unit);
    }

    public static void func_179098_w() {
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    public static void func_179090_x() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
    }

    public static void func_179144_i(int texture) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    }

    public static void func_179103_j(int mode) {
        GL11.glShadeModel(mode);
    }

    public static void func_179128_n(int mode) {
        GL11.glMatrixMode(mode);
    }

    public static void func_179096_D() {
        GL11.glLoadIdentity();
    }

    public static void func_179094_E() {
        GL11.glPushMatrix();
    }

    public static void func_179121_F() {
        GL11.glPopMatrix();
    }

    public static void func_179109_b(float x, float y, float z) {
        GL11.glTranslatef(x, y, z);
    }

    public static void func_179114_b(float angle, float x, float y, float z) {
        GL11.glRotatef(angle, x, y, z);
    }

    public static void func_179152_a(float x, float y, float z) {
        GL11.glScalef(x, y, z);
    }

    public static void func_179131_c(float red, float green, float blue, float alpha) {
        GL11.glColor4f(red, green, blue, alpha);
    }

    /** The game caches the last colour; with no cache here there is nothing to forget. */
    public static void func_179117_G() {
    }
}
