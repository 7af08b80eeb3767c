// Stand-in for Minecraft 1.8.9: the humanoid model (head, body, arms, legs).
package net.minecraft.client.model;

import net.minecraft.entity.Entity;
import net.minecraft.util.MathHelper;

public class ModelBiped extends ModelBase {
    public ModelRenderer field_78116_c;
    public ModelRenderer field_178720_f;
    public ModelRenderer field_78115_e;
    public ModelRenderer field_178723_h;
    public ModelRenderer field_178724_i;
    public ModelRenderer field_178721_j;
    public ModelRenderer field_178722_k;
    public boolean field_78117_n;

    public ModelBiped(float delta, float yOffset, int textureWidth, int textureHeight) {
        this.field_78090_t = textureWidth;
        this.field_78089_u = textureHeight;
        field_78116_c = part(0, 0, -4.0F, -8.0F, -4.0F, 8, 8, 8, delta, 0.0F, yOffset, 0.0F);
        field_178720_f = part(32, 0, -4.0F, -8.0F, -4.0F, 8, 8, 8, delta + 0.5F, 0.0F, yOffset, 0.0F);
        field_78115_e = part(16, 16, -4.0F, 0.0F, -2.0F, 8, 12, 4, delta, 0.0F, yOffset, 0.0F);
        field_178723_h = part(40, 16, -3.0F, -2.0F, -2.0F, 4, 12, 4, delta, -5.0F, 2.0F + yOffset, 0.0F);
        field_178724_i = new ModelRenderer(this, 40, 16);
        field_178724_i.field_78809_i = true;
        field_178724_i.func_78790_a(-1.0F, -2.0F, -2.0F, 4, 12, 4, delta);
        field_178724_i.func_78793_a(5.0F, 2.0F + yOffset, 0.0F);
        field_178721_j = part(0, 16, -2.0F, 0.0F, -2.0F, 4, 12, 4, delta, -1.9F, 12.0F + yOffset, 0.0F);
        field_178722_k = new ModelRenderer(this, 0, 16);
        field_178722_k.field_78809_i = true;
        field_178722_k.func_78790_a(-2.0F, 0.0F, -2.0F, 4, 12, 4, delta);
        field_178722_k.func_78793_a(1.9F, 12.0F + yOffset, 0.0F);
    }

    /** A part with one box, at a pivot. */
    protected ModelRenderer part(int u, int v, float x, float y, float z, int width, int height, int depth,
            float delta, float pivotX, float pivotY, float pivotZ) {
        ModelRenderer part = new ModelRenderer(this, u, v);
        part.func_78790_a(x, y, z, width, height, depth, delta);
        part.func_78793_a(pivotX, pivotY, pivotZ);
        return part;
    }

    /** Shows or hides every part; the renderer shows them all before each render. */
    public void func_178719_a(boolean visible) {
        for (ModelRenderer part : new ModelRenderer[] {field_78116_c, field_178720_f, field_78115_e, field_178723_h,
                field_178724_i, field_178721_j, field_178722_k}) {
            part.field_78806_j = visible;
        }
    }

    @Override
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch, float scale) {
        // Unlike the game, the model is neither shrunk for children nor lowered for a sneaking
        // entity.
        func_78087_a(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        for (ModelRenderer part : new ModelRenderer[] {field_78116_c, field_78115_e, field_178723_h, field_178724_i,
                field_178721_j, field_178722_k, field_178720_f}) {
            part.func_78785_a(scale);
        }
    }

    /** The walking pose: head follows the look, arms and legs swing, arms sway while idle. */
    public void func_78087_a(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch, float scale, Entity entity) {
        // The pose leaves out what the game adds for riding, a held item, an attack swing and a
        // drawn bow.
        field_78116_c.field_78796_g = netHeadYaw / (180F / (float) Math.PI);
        field_78116_c.field_78795_f = headPitch / (180F / (float) Math.PI);
        float swing = MathHelper.func_76134_b(limbSwing * 0.6662F) * limbSwingAmount;
        field_178723_h.field_78795_f = swing;
        field_178724_i.field_78795_f = -swing;
        field_178721_j.field_78795_f = -swing * 1.4F;
        field_178722_k.field_78795_f = swing * 1.4F;
        field_178723_h.field_78808_h = MathHelper.func_76134_b(ageInTicks * 0.09F) * 0.05F + 0.05F;
        field_178724_i.field_78808_h = -field_178723_h.field_78808_h;
        field_178723_h.field_78795_f += MathHelper.func_76126_a(ageInTicks * 0.067F) * 0.05F;
        field_178724_i.field_78795_f -= MathHelper.func_76126_a(ageInTicks * 0.067F) * 0.05F;
        if (field_78117_n) {
            field_78115_e.field_78795_f = 0.5F;
            field_178723_h.field_78795_f += 0.4F;
            field_178724_i.field_78795_f += 0.4F;
            field_178721_j.field_78798_e = field_178722_k.field_78798_e = 4.0F;
            field_178721_j.field_78797_d = field_178722_k.field_78797_d = 9.0F;
            field_78116_c.field_78797_d = 1.0F;
        } else {
            field_78115_e.field_78795_f = 0.0F;
            field_178721_j.field_78798_e = field_178722_k.field_78798_e = 0.1F;
            field_178721_j.field_78797_d = field_178722_k.field_78797_d = 12.0F;
            field_78116_c.field_78797_d = 0.0F;
        }
        func_178685_a(field_78116_c, field_178720_f);
    }
}
