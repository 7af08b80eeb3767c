/*
 * Carries out PoseTarget calls on a ModelBiped. Cosmetics build a local frame from a bone pose
 * plus their own translate, rotate and scale calls. Each vertex is transformed on the CPU by the
 * current matrix and written into the shared Tessellator buffer. Quads collect in one open draw,
 * which is flushed when the vertex format, texture or glow state changes, and on finish. The
 * matrix stack is a fixed array of 32 column-major matrices. A push at the top or a pop at the
 * bottom leaves depth unchanged.
 */
package com.welsaro.g;

import com.welsaro.g.MinecraftPlatform.LegacyTexture;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;

import org.lwjgl.opengl.GL11;

public final class ModelPoseTarget extends PoseTarget {
    private static final int MAX_DEPTH = 32;

    private final ModelBiped model;
    private final float scale;

    /**
     * Level 0 is set to identity by the constructor, and each higher level is overwritten with a
     * copy of the level below when pushed.
     */
    private final float[][] stack = new float[MAX_DEPTH][16]; // column-major 4x4
    private int depth;

    /**
     * True while a Tessellator draw has been begun and not yet drawn; drawingTextured records
     * which vertex format that draw uses.
     */
    private boolean drawing;
    private boolean drawingTextured;
    /**
     * The handle last passed to texture. While it is null, texturedQuad falls back to plain
     * coloured quads.
     */
    private TextureHandle texture;

    public ModelPoseTarget(ModelBiped model, float scale) {
        this.model = model;
        this.scale = scale;
        identity(stack[0]);
    }

    private float[] current() {
        return stack[depth];
    }

    private void flush() {
        // Only an open draw is ended, so repeated calls do nothing.
        if (drawing) {
            Tessellator.func_178181_a().func_78381_a();
            drawing = false;
        }
    }

    /**
     * Ends the current batch; call after a cosmetic has rendered.
     */
    public void finish() {
        flush();
    }

    @Override
    public void attach(Bone bone) {
        ModelRenderer part;
        // Any bone without its own case uses field_78115_e.
        switch (bone) {
        case HEAD:
            part = model.field_78116_c;
            break;
        case RIGHT_ARM:
            part = model.field_178723_h;
            break;
        case LEFT_ARM:
            part = model.field_178724_i;
            break;
        case RIGHT_LEG:
            part = model.field_178721_j;
            break;
        case LEFT_LEG:
            part = model.field_178722_k;
            break;
        default:
            part = model.field_78115_e;
            break;
        }

        // Moves to the part's field_78800_c, field_78797_d and field_78798_e times scale, then
        // turns by its three angles about Z, Y and X in that order. The angles are converted from
        // radians because rotate takes degrees, and zero angles are skipped.
        translate(part.field_78800_c * scale, part.field_78797_d * scale, part.field_78798_e * scale);
        if (part.field_78808_h != 0.0F) rotate((float) Math.toDegrees(part.field_78808_h), 0, 0, 1);
        if (part.field_78796_g != 0.0F) rotate((float) Math.toDegrees(part.field_78796_g), 0, 1, 0);
        if (part.field_78795_f != 0.0F) rotate((float) Math.toDegrees(part.field_78795_f), 1, 0, 0);
    }

    @Override
    public void push() {
        if (depth + 1 < MAX_DEPTH) {
            // The new level starts as a copy of its parent, so changes made after push are
            // discarded by the matching pop.
            System.arraycopy(stack[depth], 0, stack[depth + 1], 0, 16);
            depth++;
        }
    }

    @Override
    public void pop() {
        if (depth > 0) depth--;
    }

    @Override
    public void translate(float x, float y, float z) {
        float[] m = current();
        // This computes M times a translation: only column 3 changes. On identity, translate(2, 0,
        // 0) sets m[12] to 2.
        m[12] += m[0] * x + m[4] * y + m[8] * z;
        m[13] += m[1] * x + m[5] * y + m[9] * z;
        m[14] += m[2] * x + m[6] * y + m[10] * z;
        m[15] += m[3] * x + m[7] * y + m[11] * z;
    }

    @Override
    public void rotate(float degrees, float x, float y, float z) {
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        // A zero-length axis or a zero angle leaves the matrix unchanged.
        if (len == 0.0F || degrees == 0.0F) return;

        x /= len;
        y /= len;
        z /= len;

        float radians = (float) Math.toRadians(degrees);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        float c = 1.0F - cos;

        // The axis-angle rotation is laid out column-major and multiplied on the right, so it
        // turns the current local frame.
        float[] r = {
                c * x * x + cos, c * x * y + sin * z, c * x * z - sin * y, 0,
                c * x * y - sin * z, c * y * y + cos, c * y * z + sin * x, 0,
                c * x * z + sin * y, c * y * z - sin * x, c * z * z + cos, 0,
                0, 0, 0, 1
        };

        multiply(current(), r);
    }

    @Override
    public void scale(float x, float y, float z) {
        float[] m = current();
        // Multiplying columns 0, 1 and 2 by x, y and z equals M times a scale matrix.
        for (int i = 0; i < 4; i++) {
            m[i] *= x;
            m[4 + i] *= y;
            m[8 + i] *= z;
        }
    }

    @Override
    public void quad(float x1, float y1, float z1, int c1,
                     float x2, float y2, float z2, int c2,
                     float x3, float y3, float z3, int c3,
                     float x4, float y4, float z4, int c4) {
        // Vertices are transformed when they are added, so later transforms do not move quads
        // already queued.
        WorldRenderer buffer = begin(false);
        vertex(buffer, x1, y1, z1, c1);
        vertex(buffer, x2, y2, z2, c2);
        vertex(buffer, x3, y3, z3, c3);
        vertex(buffer, x4, y4, z4, c4);
    }

    @Override
    public void texturedQuad(float[] pos, float[] uv, int[] col) {
        if (texture == null) {
            // pos holds four xyz triples, uv holds four uv pairs and col holds four ARGB colours,
            // one of each per corner. On this path the uv values are ignored.
            quad(pos[0], pos[1], pos[2], col[0], pos[3], pos[4], pos[5], col[1],
                    pos[6], pos[7], pos[8], col[2], pos[9], pos[10], pos[11], col[3]);
            return;
        }

        WorldRenderer buffer = begin(true);
        float[] m = current();
        for (int i = 0; i < 4; i++) {
            float x = pos[i * 3], y = pos[i * 3 + 1], z = pos[i * 3 + 2];
            int color = col[i];
            buffer.func_181662_b(m[0] * x + m[4] * y + m[8] * z + m[12],
                            m[1] * x + m[5] * y + m[9] * z + m[13],
                            m[2] * x + m[6] * y + m[10] * z + m[14])
                    .func_181673_a(uv[i * 2], uv[i * 2 + 1])
                    .func_181669_b((color >> 16) & 255, (color >> 8) & 255, color & 255, color >>> 24)
                    .func_181675_d();
        }
    }

    private WorldRenderer begin(boolean textured) {
        WorldRenderer buffer = Tessellator.func_178181_a().func_178180_c();
        // One draw has one vertex format, so switching between coloured and textured ends the open
        // draw first.
        if (drawing && drawingTextured != textured) flush();
        if (!drawing) {
            buffer.func_181668_a(GL11.GL_QUADS,
                    textured ? DefaultVertexFormats.field_181709_i : DefaultVertexFormats.field_181706_f);
            drawing = true;
            drawingTextured = textured;
        }
        return buffer;
    }

    @Override
    public void texture(TextureHandle texture) {
        if (texture == this.texture) return;

        // Flushing before switching keeps queued quads drawn with the texture they were added
        // under.
        flush();
        this.texture = texture;

        if (texture instanceof LegacyTexture) {
            GlStateManager.func_179098_w();
            Minecraft.func_71410_x().func_110434_K()
                    .func_110577_a(((LegacyTexture) texture).getLocation());
        } else {
            // Handles other than LegacyTexture take this branch and bind no texture.
            GlStateManager.func_179090_x();
        }
    }

    @Override
    public boolean litByGame() {
        return false;
    }

    private void vertex(WorldRenderer buffer, float x, float y, float z, int color) {
        float[] m = current();
        buffer.func_181662_b(m[0] * x + m[4] * y + m[8] * z + m[12],
                        m[1] * x + m[5] * y + m[9] * z + m[13],
                        m[2] * x + m[6] * y + m[10] * z + m[14])
                .func_181669_b((color >> 16) & 255, (color >> 8) & 255, color & 255, color >>> 24)
                .func_181675_d();
    }

    @Override
    public void setGlow(boolean glow) {
        // Flushing first keeps already queued quads under the blend state they were added with.
        // The false branch restores normal alpha blending and depth writes.
        flush();
        if (glow) {
            // Additive blending with depth writes off.
            GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GlStateManager.func_179132_a(false);
        } else {
            GlStateManager.func_179132_a(true);
            GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    private static void identity(float[] matrix) {
        Arrays.fill(matrix, 0.0F);

        matrix[0] = 1;
        matrix[5] = 1;
        matrix[10] = 1;
        matrix[15] = 1;
    }

    /**
     * Stores a times b in a. The result is built in a temporary array because a's entries are
     * still being read, and entry (row, column) lives at column * 4 + row.
     */
    private static void multiply(float[] a, float[] b) {
        float[] result = new float[16];

        for (int column = 0; column < 4; column++) {
            for (int row = 0; row < 4; row++) {
                result[column * 4 + row] = a[row] * b[column * 4]
                        + a[4 + row] * b[column * 4 + 1]
                        + a[8 + row] * b[column * 4 + 2]
                        + a[12 + row] * b[column * 4 + 3];
            }
        }

        System.arraycopy(result, 0, a, 0, 16);
    }
}
