package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.ir;

import net.minecraftforge.fml.client.SplashProgress;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs the Welsaro splash (ir) in place of Forge's. Forge's screen stays when ir does not start,
 * and then every call goes on to Forge.
 */
@Mixin(value = SplashProgress.class, remap = false)
public abstract class MixinSplashProgress {

    @Inject(method = "start", at = @At("HEAD"), cancellable = true)
    private static void welsaro$start(CallbackInfo ci) {
        if (ir.start()) {
            ci.cancel();
        }
    }

    @Inject(method = "pause", at = @At("HEAD"), cancellable = true)
    private static void welsaro$pause(CallbackInfo ci) {
        if (ir.isActive()) {
            ir.pause();
            ci.cancel();
        }
    }

    @Inject(method = "resume", at = @At("HEAD"), cancellable = true)
    private static void welsaro$resume(CallbackInfo ci) {
        if (ir.isActive()) {
            ir.resume();
            ci.cancel();
        }
    }

    @Inject(method = "finish", at = @At("HEAD"), cancellable = true)
    private static void welsaro$finish(CallbackInfo ci) {
        if (ir.isActive()) {
            ir.finish();
            ci.cancel();
        }
    }
}
