// Stand-in for Minecraft 1.8.9: draws a living entity's model, its layers and its name.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ModelBase;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.layers.LayerRenderer;
import net.minecraft.entity.EntityLivingBase;

public abstract class RendererLivingEntity<T extends EntityLivingBase> extends Render<T> {
    protected ModelBase field_77045_g;
    protected List<LayerRenderer<T>> field_177097_h = new ArrayList<LayerRenderer<T>>();

    public RendererLivingEntity(RenderManager renderManager, ModelBase model) {
        super(renderManager);
        this.field_77045_g = model;
    }

    public ModelBase func_177087_b() {
        return field_77045_g;
    }

    public boolean func_177094_a(LayerRenderer<T> layer) {
        return field_177097_h.add(layer);
    }

    @Override
    public void func_76986_a(T entity, double x, double y, double z, float yaw, float partialTicks) {
        // This is a plain linear blend, while Minecraft first wraps the yaw difference into
        // -180..180, so here a turn across 180 degrees swings the long way round.
        float bodyYaw = entity.field_70760_ar + (entity.field_70761_aq - entity.field_70760_ar) * partialTicks;
        float headYaw = entity.field_70758_at + (entity.field_70759_as - entity.field_70758_at) * partialTicks;
        float pitch = entity.field_70127_C + (entity.field_70125_A - entity.field_70127_C) * partialTicks;
        float age = entity.field_70173_aa + partialTicks;
        float scale = 0.0625F;
        GlStateManager.func_179094_E();
        GlStateManager.func_179129_p();
        GlStateManager.func_179109_b((float) x, (float) y, (float) z);
        GlStateManager.func_179114_b(180.0F - bodyYaw, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179091_B();
        GlStateManager.func_179152_a(-1.0F, -1.0F, 1.0F);
        GlStateManager.func_179109_b(0.0F, -1.5078125F, 0.0F);
        GlStateManager.func_179141_d();
        func_110776_a(func_110775_a(entity));
        // Limb swing is always 0 in this stub, so limbs never swing, while Minecraft derives it
        // from the entity's limb swing fields.
        field_77045_g.func_78088_a(entity, 0.0F, 0.0F, age, headYaw - bodyYaw, pitch, scale);
        for (LayerRenderer<T> layer : field_177097_h) {
            layer.func_177141_a(entity, 0.0F, 0.0F, partialTicks, age, headYaw - bodyYaw, pitch, scale);
        }
        GlStateManager.func_179101_C();
        GlStateManager.func_179089_o();
        GlStateManager.func_179121_F();
        if (func_110813_b(entity)) {
            func_147906_a(entity, entity.func_70005_c_(), x, y, z, 64);
        }
    }

    /** Names show for others when the GUI is on and nothing hides or rides them. */
    protected boolean func_110813_b(T entity) {
        return Minecraft.func_71382_s() && entity != field_76990_c.field_78734_h && !entity.func_82150_aj()
                && entity.field_70153_n == null;
    }
}
