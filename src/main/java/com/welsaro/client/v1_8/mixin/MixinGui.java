package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.DiscoverButton;
import com.welsaro.g.DrawUtil;

import net.minecraft.client.gui.Gui;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While a button's slider knob is being drawn ({@link ie#drawingSliderKnob}), every
 * {@code drawTexturedModalRect} call is suppressed; the knob sprite is re-drawn as a
 * slim rounded pill so the handle stays visible.
 */
@Mixin(Gui.class)
public abstract class MixinGui {

    @Inject(method = "drawTexturedModalRect(IIIIII)V", at = @At("HEAD"), cancellable = true)
    private void welsaro$knob(int x, int y, int u, int v, int w, int h, CallbackInfo ci) {
        // Every textured rect is cancelled while the flag is set, not only the knob.
        if (!DiscoverButton.drawingSliderKnob) return;
        ci.cancel();
        // u==0 is the knob sprite; substitute a slim rounded pill.
        if (u == 0) DrawUtil.drawRoundedRect(x + 1, y + 3, 6.0F, h - 6, 3.0F, -1);
    }
}
