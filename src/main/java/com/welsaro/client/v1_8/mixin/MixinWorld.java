/*
 * Lets the TimeChanger and WeatherChanger modules override the world time used for the sky, and
 * the rain and thunder strength. Each hook acts only when field_72995_K is set on this world and
 * the client is initialized. Otherwise, and when the module is missing or disabled, vanilla's
 * value passes through unchanged.
 */
package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.TimeChanger;
import com.welsaro.g.WeatherChanger;
import com.welsaro.g.Welsaro;

import net.minecraft.world.World;
import net.minecraft.world.storage.WorldInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(World.class)
public abstract class MixinWorld {

    /**
     * Both getCelestialAngle and getMoonPhase read the time through this redirect, so overrideTime
     * changes the sun angle and the moon phase together. The stored world time itself is not
     * changed.
     */
    @Redirect(method = {"getCelestialAngle", "getMoonPhase"},
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/storage/WorldInfo;getWorldTime()J"))
    private long welsaro$timeChanger(WorldInfo worldInfo) {
        long worldTime = worldInfo.func_76073_f();
        if (!((World) (Object) this).field_72995_K
                || !Welsaro.INSTANCE.isInitialized()) {
            return worldTime;
        }
        TimeChanger module = Welsaro.INSTANCE.getModuleManager().get(TimeChanger.class);
        return module == null || !module.isEnabled()
                ? worldTime
                : module.overrideTime(worldTime);
    }

    /**
     * Runs at RETURN, so overrideRain gets vanilla's computed strength for this partialTicks and
     * may replace it.
     */
    @Inject(method = "getRainStrength", at = @At("RETURN"), cancellable = true)
    private void welsaro$weatherRain(float partialTicks, CallbackInfoReturnable<Float> cir) {
        if (!((World) (Object) this).field_72995_K
                || !Welsaro.INSTANCE.isInitialized()) {
            return;
        }
        WeatherChanger module = Welsaro.INSTANCE.getModuleManager().get(WeatherChanger.class);
        if (module != null && module.isEnabled()) {
            cir.setReturnValue(module.overrideRain(cir.getReturnValueF()));
        }
    }

    /**
     * Works the same way as the rain hook, but passes vanilla's thunder strength to
     * overrideThunder.
     */
    @Inject(method = "getThunderStrength", at = @At("RETURN"), cancellable = true)
    private void welsaro$weatherThunder(float partialTicks, CallbackInfoReturnable<Float> cir) {
        if (!((World) (Object) this).field_72995_K
                || !Welsaro.INSTANCE.isInitialized()) {
            return;
        }
        WeatherChanger module = Welsaro.INSTANCE.getModuleManager().get(WeatherChanger.class);
        if (module != null && module.isEnabled()) {
            cir.setReturnValue(module.overrideThunder(cir.getReturnValueF()));
        }
    }
}
