package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.as;
import com.welsaro.g.at;
import com.welsaro.g.aw;
import com.welsaro.g.d;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyBinding.class)
public abstract class MixinKeyBinding {

    @Inject(method = "onTick", at = @At("HEAD"))
    private static void welsaro$onKeyPress(int keyCode, CallbackInfo ci) {
        // Negative codes fire two calls, positive codes one, and a code of 0 fires nothing. For
        // example, -100 passes 0 to at, while as still gets the raw -100.
        if (keyCode < 0) {
            // Mouse buttons are passed as negative key codes offset by 100
            d.post(new at(keyCode + 100));
            d.post(new as(keyCode, Minecraft.func_71410_x().field_71462_r != null));
            return;
        }
        if (keyCode > 0) {
            // Keyboard codes go through aw.fromLwjgl2 first. The flag is true while a screen is
            // open.
            d.post(new as(aw.fromLwjgl2(keyCode), Minecraft.func_71410_x().field_71462_r != null));
        }
    }
}
