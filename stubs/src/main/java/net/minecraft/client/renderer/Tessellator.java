// Stand-in for Minecraft 1.8.9: the shared vertex buffer and its draw call.
package net.minecraft.client.renderer;

public class Tessellator {
    private static final Tessellator INSTANCE = new Tessellator();
    private final WorldRenderer buffer = new WorldRenderer();

    public static Tessellator func_178181_a() {
        return INSTANCE;
    }

    public WorldRenderer func_178180_c() {
        return buffer;
    }

    public void func_78381_a() {
        buffer.draw();
    }
}
