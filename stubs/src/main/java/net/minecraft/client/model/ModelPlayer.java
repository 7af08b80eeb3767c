// Stand-in for Minecraft 1.8.9: the player model (64x64 skin, second layer, slim or wide arms).
package net.minecraft.client.model;

import net.minecraft.entity.Entity;

public class ModelPlayer extends ModelBiped {
    public ModelRenderer field_178734_a;
    public ModelRenderer field_178732_b;
    public ModelRenderer field_178733_c;
    public ModelRenderer field_178731_d;
    public ModelRenderer field_178730_v;
    private final ModelRenderer cape;

    public ModelPlayer(float delta, boolean smallArms) {
        super(delta, 0.0F, 64, 64);
        int arm = smallArms ? 3 : 4;
        float armY = smallArms ? 2.5F : 2.0F;
        // The game's model also has ear boxes and first-person arm render calls, which this stub
        // lacks.
        cape = new ModelRenderer(this, 0, 0).func_78787_b(64, 32);
        cape.func_78790_a(-5.0F, 0.0F, -1.0F, 10, 16, 1, delta);
        field_178724_i = part(32, 48, -1.0F, -2.0F, -2.0F, arm, 12, 4, delta, 5.0F, armY, 0.0F);
        field_178723_h = part(40, 16, smallArms ? -2.0F : -3.0F, -2.0F, -2.0F, arm, 12, 4, delta, -5.0F, armY, 0.0F);
        field_178734_a = part(48, 48, -1.0F, -2.0F, -2.0F, arm, 12, 4, delta + 0.25F, 5.0F, armY, 0.0F);
        field_178732_b = part(40, 32, smallArms ? -2.0F : -3.0F, -2.0F, -2.0F, arm, 12, 4, delta + 0.25F, -5.0F, armY, 10.0F);
        field_178722_k = part(16, 48, -2.0F, 0.0F, -2.0F, 4, 12, 4, delta, 1.9F, 12.0F, 0.0F);
        field_178733_c = part(0, 48, -2.0F, 0.0F, -2.0F, 4, 12, 4, delta + 0.25F, 1.9F, 12.0F, 0.0F);
        field_178731_d = part(0, 32, -2.0F, 0.0F, -2.0F, 4, 12, 4, delta + 0.25F, -1.9F, 12.0F, 0.0F);
        field_178730_v = part(16, 32, -4.0F, 0.0F, -2.0F, 8, 12, 4, delta + 0.25F, 0.0F, 0.0F, 0.0F);
    }

    @Override
    public void func_178719_a(boolean visible) {
        super.func_178719_a(visible);
        // Unlike the game, the cape's visibility is left as it was.
        for (ModelRenderer part : new ModelRenderer[] {field_178733_c, field_178731_d, field_178734_a, field_178732_b,
                field_178730_v}) {
            part.field_78806_j = visible;
        }
    }

    @Override
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch, float scale) {
        super.func_78088_a(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
        for (ModelRenderer part : new ModelRenderer[] {field_178733_c, field_178731_d, field_178734_a, field_178732_b,
                field_178730_v}) {
            part.func_78785_a(scale);
        }
    }

    /** The second layer follows the pose of the part under it. */
    @Override
    public void func_78087_a(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch, float scale, Entity entity) {
        super.func_78087_a(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        func_178685_a(field_178722_k, field_178733_c);
        func_178685_a(field_178721_j, field_178731_d);
        func_178685_a(field_178724_i, field_178734_a);
        func_178685_a(field_178723_h, field_178732_b);
        // Unlike the game, the cape's pivot is not lowered for a sneaking entity.
        func_178685_a(field_78115_e, field_178730_v);
    }

    public void func_178728_c(float scale) {
        cape.func_78785_a(scale);
    }
}
