package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.KeyCodes;
import com.welsaro.g.KeyEvent;
import com.welsaro.g.MouseEvent;
import com.welsaro.g.Welsaro;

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
        // example, -100 passes 0 to MouseEvent, while KeyEvent still gets the raw -100.
        if (keyCode < 0) {
            // Mouse buttons are passed as negative key codes offset by 100
            Welsaro.post(new MouseEvent(keyCode + 100));
            Welsaro.post(new KeyEvent(keyCode, Minecraft.func_71410_x().field_71462_r != null));
            return;
        }
        if (keyCode > 0) {
            // Keyboard codes go through KeyCodes.fromLwjgl2 first. The flag is true while a screen is
            // open.
            Welsaro.post(new KeyEvent(KeyCodes.fromLwjgl2(keyCode), Minecraft.func_71410_x().field_71462_r != null));
        }
    }
}
