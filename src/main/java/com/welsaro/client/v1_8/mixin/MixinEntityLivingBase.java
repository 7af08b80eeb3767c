/*
 * Replaces getLook at its head for the entity held in field_71439_g, but only while the InputFixes
 * module reports mouseDelayFix. The result is built from field_70177_z and field_70125_A alone;
 * partialTicks is ignored. require = 0 keeps the mixin from failing when the target isn't found,
 * in which case vanilla's getLook always runs.
 */
package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.InputFixes;
import com.welsaro.g.Welsaro;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.MathHelper;
import net.minecraft.util.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mouse delay fix: when enabled, the local player's {@code getLook} is computed
 * directly from the current yaw/pitch instead of vanilla's partial-tick path.
 */
@Mixin(EntityLivingBase.class)
public abstract class MixinEntityLivingBase {

    @Inject(method = "getLook(F)Lnet/minecraft/util/Vec3;", at = @At("HEAD"),
            cancellable = true, require = 0)
    private void welsaro$getLook(float partialTicks, CallbackInfoReturnable<Vec3> cir) {
        EntityLivingBase self = (EntityLivingBase) (Object) this;
        // The entity check comes before the isInitialized check, so calls for other entities
        // return at once.
        if (self != Minecraft.func_71410_x().field_71439_g) return;
        if (!Welsaro.INSTANCE.isInitialized()) return;
        InputFixes m = Welsaro.INSTANCE.getModuleManager().get(InputFixes.class);
        // A missing InputFixes module is treated the same as the fix being off.
        if (m == null || !m.mouseDelayFix()) return;
        // f and f1 depend only on field_70177_z, and f2 and f3 only on field_70125_A. The returned
        // vector is (f1*f2, f3, f*f2), so the pitch terms scale both horizontal components.
        float f = MathHelper.func_76134_b(-self.field_70177_z * 0.017453292F - (float) Math.PI);
        float f1 = MathHelper.func_76126_a(-self.field_70177_z * 0.017453292F - (float) Math.PI);
        float f2 = -MathHelper.func_76134_b(-self.field_70125_A * 0.017453292F);
        float f3 = MathHelper.func_76126_a(-self.field_70125_A * 0.017453292F);
        cir.setReturnValue(new Vec3(f1 * f2, f3, f * f2));
    }
}
