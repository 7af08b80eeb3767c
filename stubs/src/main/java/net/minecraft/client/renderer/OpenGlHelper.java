// Stand-in for Minecraft 1.8.9: texture units (0 for textures, 1 for the lightmap).
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL13;

public class OpenGlHelper {
    public static int field_77478_a = GL13.GL_TEXTURE0;
    public static int field_77476_b = GL13.GL_TEXTURE1;

    public static void func_77475_a(int unit, float u, float v) {
        GL13.glMultiTexCoord2f(unit, u, v);
    }
}
