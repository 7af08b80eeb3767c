// Stand-in for Minecraft 1.8.9: the vertex formats the client draws with.
package net.minecraft.client.renderer.vertex;

public class DefaultVertexFormats {
    public static final VertexFormat field_181706_f = new VertexFormat(false, true);
    public static final VertexFormat field_181707_g = new VertexFormat(true, false);
    public static final VertexFormat field_181709_i = new VertexFormat(true, true);
}
