/*
 * Adds a social badge prefix to player name labels and draws the badge image when that label text
 * is drawn. The HEAD hook builds the prefixed text and calls the label method again with it, then
 * cancels the first call. The welsaro$decorating flag makes that inner call pass through the hook
 * unchanged. The drawString redirect then finds the badge with Badges.parse and draws it next to
 * the text.
 */
package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.Badges;
import com.welsaro.g.PlayerIdentity;
import com.welsaro.g.Welsaro;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Render.class)
public abstract class MixinRender {

    @Shadow
    protected abstract void func_147906_a(Entity entity, String text, double x, double y, double z, int maxDistance);

    /**
     * This is true only while the decorated label is being drawn, which stops the HEAD hook from
     * running on its own re-entry.
     */
    private boolean welsaro$decorating;

    @Inject(method = "renderLivingLabel", at = @At("HEAD"), cancellable = true)
    private void welsaro$addBadge(Entity entity, String text, double x, double y, double z, int maxDistance,
                                 CallbackInfo ci) {
        if (welsaro$decorating
                || !Welsaro.INSTANCE.isInitialized()
                || !(entity instanceof EntityPlayer)) {
            return;
        }
        // Only labels containing the player's name are changed. Labels that Badges.parse accepts are
        // left as they are.
        if (text == null || !text.contains(entity.func_70005_c_())
                || Badges.parse(text) != null) {
            return;
        }
        boolean isSelf = entity == Minecraft.func_71410_x().field_71439_g;
        // The badge is looked up for the identity PlayerIdentity.forPlayer gives; a null result
        // means the label is drawn as vanilla would draw it.
        String badge = Welsaro.INSTANCE.getSocialManager()
                .badgeFor(PlayerIdentity.forPlayer(entity.func_110124_au(), isSelf));
        if (badge == null) {
            return;
        }
        String decorated = Badges.prefix(badge) + text;
        welsaro$decorating = true;
        try {
            func_147906_a(entity, decorated, x, y, z, maxDistance);
        } finally {
            // The finally block clears the flag even if drawing throws, so later labels are still
            // decorated.
            welsaro$decorating = false;
        }
        ci.cancel();
    }

    @Redirect(method = "renderLivingLabel",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/FontRenderer;drawString(Ljava/lang/String;III)I"))
    private int welsaro$drawLabel(FontRenderer fontRenderer, String text, int x, int y, int colour) {
        // The text is drawn first, and the width it returns is passed back unchanged, so vanilla's
        // use of the result is unaffected.
        int width = fontRenderer.func_78276_b(text, x, y, colour);
        String mini = Badges.parse(text);
        if (mini != null) {
            // Drawn at half a unit above the text, at size 8, with the alpha taken from the text
            // colour.
            Badges.draw(mini, x, y - 0.5F, 8.0F, Badges.alphaOf(colour));
        }
        return width;
    }
}
