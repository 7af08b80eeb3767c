// Stand-in for Minecraft 1.8.9: collects vertices and draws them with OpenGL immediate mode.
package net.minecraft.client.renderer;

import java.util.Arrays;

import net.minecraft.client.renderer.vertex.VertexFormat;

import org.lwjgl.opengl.GL11;

public class WorldRenderer {
    /** Per vertex: x, y, z, u, v, then the colour as r, g, b, a (0..255). */
    private static final int STRIDE = 9;
    private double[] data = new double[STRIDE * 64];
    private int vertices;
    private int mode;
    private VertexFormat format;

    public void func_181668_a(int mode, VertexFormat format) {
        if (this.format != null) {
            throw new IllegalStateException("Already building!");
        }
        this.mode = mode;
        this.format = format;
        this.vertices = 0;
    }

    public WorldRenderer func_181662_b(double x, double y, double z) {
        if ((vertices + 1) * STRIDE > data.length) {
            data = Arrays.copyOf(data, data.length * 2);
        }
        int at = vertices * STRIDE;
        data[at] = x;
        data[at + 1] = y;
        data[at + 2] = z;
        return this;
    }

    public WorldRenderer func_181673_a(double u, double v) {
        int at = vertices * STRIDE;
        data[at + 3] = u;
        data[at + 4] = v;
        return this;
    }

    public WorldRenderer func_181669_b(int red, int green, int blue, int alpha) {
        int at = vertices * STRIDE;
        data[at + 5] = red;
        data[at + 6] = green;
        data[at + 7] = blue;
        data[at + 8] = alpha;
        return this;
    }

    public void func_181675_d() {
        vertices++;
    }

    /** Draws what was collected since begin; vertices without a colour use the current colour. */
    void draw() {
        if (format == null) {
            throw new IllegalStateException("Not building!");
        }
        GL11.glBegin(mode);
        for (int i = 0; i < vertices; i++) {
            int at = i * STRIDE;
            if (format.hasColor()) {
                GL11.glColor4ub((byte) data[at + 5], (byte) data[at + 6], (byte) data[at + 7], (byte) data[at + 8]);
            }
            if (format.hasTexture()) {
                GL11.glTexCoord2d(data[at + 3], data[at + 4]);
            }
            GL11.glVertex3d(data[at], data[at + 1], data[at + 2]);
        }
        GL11.glEnd();
        format = null;
    }
}
