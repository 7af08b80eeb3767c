package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.BootSplash;

import net.minecraftforge.fml.client.SplashProgress;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs the Welsaro splash (BootSplash) in place of Forge's. Forge's screen stays when BootSplash does not start,
 * and then every call goes on to Forge.
 */
@Mixin(value = SplashProgress.class, remap = false)
public abstract class MixinSplashProgress {

    @Inject(method = "start", at = @At("HEAD"), cancellable = true)
    private static void welsaro$start(CallbackInfo ci) {
        if (BootSplash.start()) {
            ci.cancel();
        }
    }

    @Inject(method = "pause", at = @At("HEAD"), cancellable = true)
    private static void welsaro$pause(CallbackInfo ci) {
        if (BootSplash.isActive()) {
            BootSplash.pause();
            ci.cancel();
        }
    }

    @Inject(method = "resume", at = @At("HEAD"), cancellable = true)
    private static void welsaro$resume(CallbackInfo ci) {
        if (BootSplash.isActive()) {
            BootSplash.resume();
            ci.cancel();
        }
    }

    @Inject(method = "finish", at = @At("HEAD"), cancellable = true)
    private static void welsaro$finish(CallbackInfo ci) {
        if (BootSplash.isActive()) {
            BootSplash.finish();
            ci.cancel();
        }
    }
}
