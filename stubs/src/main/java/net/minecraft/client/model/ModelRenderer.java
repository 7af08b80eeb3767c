// Stand-in for Minecraft 1.8.9: one model part: textured boxes turned about a pivot.
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.opengl.GL11;

public class ModelRenderer {
    public float field_78800_c;
    public float field_78797_d;
    public float field_78798_e;
    public float field_78795_f;
    public float field_78796_g;
    public float field_78808_h;
    public boolean field_78809_i;
    public boolean field_78806_j = true;
    private final int textureX;
    private final int textureY;
    private int textureWidth;
    private int textureHeight;
    /** Per box: the 8 corners (x, y, z) and the 6 faces (4 corner indices, u1, v1, u2, v2). */
    private final List<float[][]> boxes = new ArrayList<float[][]>();

    public ModelRenderer(ModelBase model, int textureX, int textureY) {
        this.textureX = textureX;
        this.textureY = textureY;
        // Unlike the game, the part is not added to the model's list of parts.
        this.textureWidth = model.field_78090_t;
        this.textureHeight = model.field_78089_u;
    }

    public ModelRenderer func_78787_b(int width, int height) {
        this.textureWidth = width;
        this.textureHeight = height;
        return this;
    }

    public void func_78793_a(float x, float y, float z) {
        field_78800_c = x;
        field_78797_d = y;
        field_78798_e = z;
    }

    /** Adds a box grown by delta on every side, with the game's box texture layout. */
    public void func_78790_a(float x, float y, float z, int width, int height, int depth, float delta) {
        float x2 = x + width + delta;
        float y2 = y + height + delta;
        float z2 = z + depth + delta;
        x -= delta;
        y -= delta;
        z -= delta;
        if (field_78809_i) {
            float swap = x2;
            x2 = x;
            x = swap;
        }
        float[][] corners = {{x, y, z}, {x2, y, z}, {x2, y2, z}, {x, y2, z}, {x, y, z2}, {x2, y, z2}, {x2, y2, z2}, {x, y2, z2}};
        int u = textureX;
        int v = textureY;
        float[][] faces = {
            {5, 1, 2, 6, u + depth + width, v + depth, u + depth + width + depth, v + depth + height},
            {0, 4, 7, 3, u, v + depth, u + depth, v + depth + height},
            {5, 4, 0, 1, u + depth, v, u + depth + width, v + depth},
            {2, 3, 7, 6, u + depth + width, v + depth, u + depth + width + width, v},
            {1, 0, 3, 2, u + depth, v + depth, u + depth + width, v + depth + height},
            {4, 5, 6, 7, u + depth + width + depth, v + depth, u + depth + width + depth + width, v + depth + height}};
        float[][] box = new float[14][];
        System.arraycopy(corners, 0, box, 0, 8);
        System.arraycopy(faces, 0, box, 8, 6);
        boxes.add(box);
    }

    /** Draws the boxes at the pivot, rotated by Z, then Y, then X (radians). */
    public void func_78785_a(float scale) {
        if (!field_78806_j) {
            return;
        }
        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b(field_78800_c * scale, field_78797_d * scale, field_78798_e * scale);
        GlStateManager.func_179114_b(field_78808_h * (180F / (float) Math.PI), 0.0F, 0.0F, 1.0F);
        GlStateManager.func_179114_b(field_78796_g * (180F / (float) Math.PI), 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b(field_78795_f * (180F / (float) Math.PI), 1.0F, 0.0F, 0.0F);
        // Unlike the game, the quads are sent anew on every draw instead of being compiled once
        // into a display list, and there are no child parts or offsets.
        GL11.glBegin(GL11.GL_QUADS);
        for (float[][] box : boxes) {
            for (int f = 8; f < 14; f++) {
                face(box, box[f], scale);
            }
        }
        GL11.glEnd();
        GlStateManager.func_179121_F();
    }

    private void face(float[][] box, float[] face, float scale) {
        float[] a = box[(int) face[0]];
        float[] b = box[(int) face[1]];
        float[] c = box[(int) face[2]];
        // The normal from two edges, so the game's lighting shades the face.
        float ex = b[0] - a[0], ey = b[1] - a[1], ez = b[2] - a[2];
        float fx = c[0] - b[0], fy = c[1] - b[1], fz = c[2] - b[2];
        float nx = ey * fz - ez * fy, ny = ez * fx - ex * fz, nz = ex * fy - ey * fx;
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (length > 0.0F) {
            GL11.glNormal3f(nx / length, ny / length, nz / length);
        }
        float u1 = face[4] / textureWidth, v1 = face[5] / textureHeight;
        float u2 = face[6] / textureWidth, v2 = face[7] / textureHeight;
        float[][] uv = {{u2, v1}, {u1, v1}, {u1, v2}, {u2, v2}};
        for (int i = 0; i < 4; i++) {
            int corner = (int) face[field_78809_i ? 3 - i : i];
            GL11.glTexCoord2f(uv[field_78809_i ? 3 - i : i][0], uv[field_78809_i ? 3 - i : i][1]);
            GL11.glVertex3f(box[corner][0] * scale, box[corner][1] * scale, box[corner][2] * scale);
        }
    }
}
