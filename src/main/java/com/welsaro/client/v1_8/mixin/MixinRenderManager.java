/*
 * Lets Performance refuse entity renders based on whether the entity is a player and the value
 * func_70092_e gives for the camera coordinates. The check runs before vanilla's own test, and it
 * can only turn a render off, never on.
 */
package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.Performance;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RenderManager.class)
public abstract class MixinRenderManager {

    @Inject(method = "shouldRender",
            at = @At(value = "HEAD"),
            cancellable = true)
    private void welsaro$renderDistance(Entity entity,
                                       ICamera camera,
                                       double camX, double camY, double camZ,
                                       CallbackInfoReturnable<Boolean> cir) {
        Minecraft minecraft = Minecraft.func_71410_x();
        // The local player, the current view entity, and the entity in the local player's
        // field_70154_o are never refused.
        if (entity == minecraft.field_71439_g
                || entity == minecraft.func_175606_aa()
                || (minecraft.field_71439_g != null && entity == minecraft.field_71439_g.field_70154_o)) {
            return;
        }
        if (!Performance.shouldRender(
                entity instanceof EntityPlayer,
                entity.func_70092_e(camX, camY, camZ))) {
            // Only false is forced; if Performance allows the render, vanilla's shouldRender still
            // decides.
            cir.setReturnValue(false);
        }
    }
}
