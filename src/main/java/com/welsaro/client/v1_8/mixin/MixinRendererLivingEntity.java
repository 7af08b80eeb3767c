/*
 * Turns a false result from vanilla's canRenderName into true for the local player when the
 * OwnNametag module asks to show its own tag. Any other entity, and any true result, is left as
 * vanilla returned it.
 */
package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.OwnNametag;
import com.welsaro.g.Welsaro;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.RendererLivingEntity;
import net.minecraft.entity.EntityLivingBase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RendererLivingEntity.class)
public abstract class MixinRendererLivingEntity {

    @Inject(method = "canRenderName(Lnet/minecraft/entity/EntityLivingBase;)Z",
            at = @At("RETURN"),
            cancellable = true)
    private void welsaro$ownNametag(EntityLivingBase entity, CallbackInfoReturnable<Boolean> cir) {
        Minecraft mc = Minecraft.func_71410_x();
        // A true result from vanilla already shows the tag, and only the local player's tag is
        // ever forced.
        if (cir.getReturnValue()
                || entity != mc.field_71439_g
                || !Welsaro.INSTANCE.isInitialized()) {
            return;
        }
        OwnNametag nameTags = Welsaro.INSTANCE.getModuleManager().get(OwnNametag.class);
        if (nameTags == null || !nameTags.showOwnNametag()) {
            return;
        }
        // The tag is forced only while field_74320_O is not 0 and func_71382_s returns true.
        if (mc.field_71474_y.field_74320_O == 0 || !Minecraft.func_71382_s()) {
            return;
        }
        // The tag stays hidden when func_82150_aj is true or field_70153_n holds an entity.
        if (entity.func_82150_aj() || entity.field_70153_n != null) {
            return;
        }
        cir.setReturnValue(true);
    }
}
