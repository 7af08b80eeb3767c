// Stand-in for Minecraft 1.8.9: the two-light setup used for entities and items.
package net.minecraft.client.renderer;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class RenderHelper {
    private static final FloatBuffer BUFFER = BufferUtils.createFloatBuffer(4);

    public static void func_74518_a() {
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_LIGHT0);
        GL11.glDisable(GL11.GL_LIGHT1);
        GL11.glDisable(GL11.GL_COLOR_MATERIAL);
    }

    /** Two directional lights from above, ambient 0.4 and diffuse 0.6, as in the game. */
    public static void func_74519_b() {
        GL11.glEnable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_LIGHT0);
        GL11.glEnable(GL11.GL_LIGHT1);
        GL11.glEnable(GL11.GL_COLOR_MATERIAL);
        GL11.glColorMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_AMBIENT_AND_DIFFUSE);
        light(GL11.GL_LIGHT0, 0.2F, 1.0F, -0.7F);
        light(GL11.GL_LIGHT1, -0.2F, 1.0F, 0.7F);
        // The game sets flat shading at this point; this stub sets smooth shading.
        GL11.glShadeModel(GL11.GL_SMOOTH);
        GL11.glLightModel(GL11.GL_LIGHT_MODEL_AMBIENT, put(0.4F, 0.4F, 0.4F, 1.0F));
    }

    public static void func_74520_c() {
        GL11.glPushMatrix();
        GL11.glRotatef(-30.0F, 0.0F, 1.0F, 0.0F);
        GL11.glRotatef(165.0F, 1.0F, 0.0F, 0.0F);
        func_74519_b();
        GL11.glPopMatrix();
    }

    private static void light(int light, float x, float y, float z) {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        GL11.glLight(light, GL11.GL_POSITION, put(x / length, y / length, z / length, 0.0F));
        GL11.glLight(light, GL11.GL_DIFFUSE, put(0.6F, 0.6F, 0.6F, 1.0F));
        GL11.glLight(light, GL11.GL_AMBIENT, put(0.0F, 0.0F, 0.0F, 1.0F));
        GL11.glLight(light, GL11.GL_SPECULAR, put(0.0F, 0.0F, 0.0F, 1.0F));
    }

    private static FloatBuffer put(float a, float b, float c, float d) {
        BUFFER.clear();
        BUFFER.put(a).put(b).put(c).put(d).flip();
        return BUFFER;
    }
}
