package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.Welsaro;

import net.minecraft.client.ClientBrandRetriever;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The client brand the debug screen shows and the game sends to servers is Welsaro's. */
@Mixin(value = ClientBrandRetriever.class, remap = false)
public abstract class MixinClientBrandRetriever {

    @Inject(method = "getClientModName", at = @At("HEAD"), cancellable = true)
    private static void welsaro$brand(CallbackInfoReturnable<String> cir) {
        cir.setReturnValue(Welsaro.brand());
    }
}
