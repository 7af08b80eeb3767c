/*
 * After shareToLAN returns, stores its String result in LanPort as is, null included.
 */
package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.LanPort;

import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.world.WorldSettings;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Records the port string returned by {@code shareToLAN} in {@link LanPort}.
 */
@Mixin(IntegratedServer.class)
public abstract class MixinIntegratedServer {

    @Inject(method = "shareToLAN", at = @At("RETURN"))
    private void welsaro$rememberLanPort(WorldSettings.GameType type, boolean allowCheats,
                                        CallbackInfoReturnable<String> cir) {
        // Runs at RETURN, so LanPort gets the exact string shareToLAN hands back to its caller.
        LanPort.set(cir.getReturnValue());
    }
}
