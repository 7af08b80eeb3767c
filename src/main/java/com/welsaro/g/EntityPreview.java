/*
 * Draws a living entity into a GUI at integer coordinates. It opens a matrix, saves six rotation
 * fields of the entity, writes the requested body yaw and pitch into them, renders through the
 * game's RenderManager, then writes the saved values back and undoes its GL changes. The entity is
 * the caller's own object, so the write-back keeps the preview from altering its rotation.
 */
package com.welsaro.g;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.EntityLivingBase;

/** Draws a living entity for GUI previews, restoring its rotation afterwards. */
public final class EntityPreview {

    private EntityPreview() {
    }

    public static void drawEntity(int x, int y, float scale, float bodyYaw, float pitch,
                                  EntityLivingBase base) {
        GlStateManager.func_179142_g();
        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b(x, y, 50F);
        GlStateManager.func_179152_a(-scale, scale, scale);
        GlStateManager.func_179114_b(180F, 0F, 0F, 1F);
        // These six values are saved before anything is written, so the entity gets back exactly
        // these values.
        float oldYawOffset = base.field_70761_aq;
        float oldPrevYawOffset = base.field_70760_ar;
        float oldYaw = base.field_70177_z;
        float oldPitch = base.field_70125_A;
        float oldPrevHeadYaw = base.field_70758_at;
        float oldHeadYaw = base.field_70759_as;
        GlStateManager.func_179114_b(135F, 0F, 1F, 0F);
        RenderHelper.func_74519_b();
        GlStateManager.func_179114_b(-135F, 0F, 1F, 0F);
        // The body, head and yaw fields and their previous-value counterparts all receive bodyYaw,
        // so no blend between current and previous values can shift the pose. Only the field saved
        // as oldPitch takes pitch.
        base.field_70761_aq = bodyYaw;
        base.field_70760_ar = bodyYaw;
        base.field_70177_z = bodyYaw;
        base.field_70125_A = pitch;
        base.field_70759_as = bodyYaw;
        base.field_70758_at = bodyYaw;
        RenderManager renderManager = Minecraft.func_71410_x().func_175598_ae();
        renderManager.func_178631_a(180F);
        // The call after the render passes true, so this setting ends up true even if it was false
        // on entry.
        renderManager.func_178633_a(false);
        renderManager.func_147940_a(base, 0D, 0D, 0D, 0F, 1F);
        renderManager.func_178633_a(true);
        base.field_70761_aq = oldYawOffset;
        base.field_70760_ar = oldPrevYawOffset;
        base.field_70177_z = oldYaw;
        base.field_70125_A = oldPitch;
        base.field_70758_at = oldPrevHeadYaw;
        base.field_70759_as = oldHeadYaw;
        // This closes the matrix opened at the start, then resets the state the preview changed.
        // It leaves texture unit field_77478_a active.
        GlStateManager.func_179121_F();
        RenderHelper.func_74518_a();
        GlStateManager.func_179101_C();
        GlStateManager.func_179138_g(OpenGlHelper.field_77476_b);
        GlStateManager.func_179090_x();
        GlStateManager.func_179138_g(OpenGlHelper.field_77478_a);
    }
}
