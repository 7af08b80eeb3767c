/*
 * Cancels every GuiButton.drawButton at its head and draws the button through ButtonStyle instead.
 * It recomputes the hover flag from the mouse position and button bounds, then draws the
 * background. Next it calls func_146119_b with DiscoverButton.drawingSliderKnob raised, then draws
 * the label. When field_146125_m is false, nothing is drawn.
 */
package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.ButtonStyle;
import com.welsaro.g.DiscoverButton;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces vanilla's {@code drawButton} for every button with the shared
 * {@link ButtonStyle} primitives: background, slider knob (if it's a slider), and the label.
 */
@Mixin(GuiButton.class)
public abstract class MixinGuiButton {

    /**
     * The hover test uses field_146128_h and field_146129_i as the left and top edges, and
     * field_146120_f and field_146121_g as width and height.
     */
    @Shadow public int field_146128_h;
    @Shadow public int field_146129_i;
    @Shadow public int field_146120_f;
    @Shadow public int field_146121_g;
    @Shadow public String field_146126_j;
    @Shadow public boolean field_146124_l;
    @Shadow public boolean field_146125_m;
    @Shadow protected boolean field_146123_n;
    @Shadow protected abstract void func_146119_b(Minecraft mc, int mouseX, int mouseY);

    @Inject(method = "drawButton",
            at = @At("HEAD"), cancellable = true)
    private void welsaro$drawButton(Minecraft mc, int mouseX, int mouseY, CallbackInfo ci) {
        // The cancel comes before the visibility check, so vanilla's drawButton never runs, not
        // even for hidden buttons.
        ci.cancel();
        GuiButton self = (GuiButton) (Object) this;
        if (!this.field_146125_m) return;
        // Edges are half-open: with x 10 and width 20, mouseX 10 through 29 counts as inside and
        // 30 does not.
        this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i
                && mouseX < this.field_146128_h + this.field_146120_f
                && mouseY < this.field_146129_i + this.field_146121_g;
        ButtonStyle.Style style = ButtonStyle.Style.DEFAULT;
        // field_146124_l goes to both the background and the label, while the hover flag goes only
        // to the background.
        ButtonStyle.drawBackground(self, this.field_146128_h, this.field_146129_i,
                this.field_146120_f, this.field_146121_g, style, this.field_146123_n, this.field_146124_l);
        // Slider knobs are drawn here; MixinGui swaps them for the slim pill while the flag is set.
        DiscoverButton.drawingSliderKnob = true;
        try {
            this.func_146119_b(mc, mouseX, mouseY);
        } finally {
            // Lowered in finally so an exception from func_146119_b can't leave MixinGui
            // suppressing every later drawTexturedModalRect.
            DiscoverButton.drawingSliderKnob = false;
        }
        ButtonStyle.drawLabel(self, this.field_146126_j, '\0', this.field_146128_h,
                this.field_146129_i, this.field_146120_f, this.field_146121_g, style, this.field_146124_l);
    }
}
