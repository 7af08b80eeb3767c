package com.welsaro.client.v1_8.mixin;

import java.util.List;

import com.welsaro.g.Performance;

import net.minecraft.client.particle.EffectRenderer;
import net.minecraft.client.particle.EntityFX;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EffectRenderer.class)
public abstract class MixinEffectRenderer {

    @Shadow private List<EntityFX>[][] field_78876_b;

    /** Performance: a new particle is dropped once the particles alive have reached the cap. */
    @Inject(method = "addEffect", at = @At("HEAD"), cancellable = true)
    private void welsaro$capParticles(EntityFX effect, CallbackInfo ci) {
        int limit = Performance.particleLimit();
        // -1 is no cap.
        if (limit < 0) return;
        int count = 0;
        for (List<EntityFX>[] layer : this.field_78876_b) {
            for (List<EntityFX> effects : layer) count += effects.size();
        }
        if (count >= limit) ci.cancel();
    }
}
