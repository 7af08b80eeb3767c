/*
 * Puts Welsaro badges into the tab list in two steps. First, the return value of getPlayerName
 * gets Badges.prefix of the player's badge prepended. Second, each drawStringWithShadow call in
 * renderPlayerlist is redirected: it does the normal draw, then asks Badges.parse about the text
 * and draws a badge over it when parse returns non-null.
 */
package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.Badges;
import com.welsaro.g.PlayerIdentity;
import com.welsaro.g.Welsaro;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiPlayerTabOverlay;
import net.minecraft.client.network.NetworkPlayerInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Badges in the tab list: prefixes a player's tab name with their Welsaro badge
 * and draws parsed badges over the vanilla name rendering.
 */
@Mixin(GuiPlayerTabOverlay.class)
public abstract class MixinGuiPlayerTabOverlay {

    @Inject(method = "getPlayerName",
            at = @At("RETURN"), cancellable = true)
    private void welsaro$badgeName(NetworkPlayerInfo networkPlayerInfoIn,
                                  CallbackInfoReturnable<String> cir) {
        // Entries without a func_178845_a profile are left exactly as vanilla returned them.
        if (!Welsaro.INSTANCE.isInitialized() || networkPlayerInfoIn == null
                || networkPlayerInfoIn.func_178845_a() == null) return;
        UUID id = networkPlayerInfoIn.func_178845_a().getId();
        Minecraft mc = Minecraft.func_71410_x();
        // isLocal is true only when field_71439_g is set and the entry's UUID equals that player's
        // func_110124_au.
        boolean isLocal = mc.field_71439_g != null && id != null
                && id.equals(mc.field_71439_g.func_110124_au());
        String badge = Welsaro.INSTANCE.getSocialManager().badgeFor(PlayerIdentity.forPlayer(id, isLocal));
        // Neither a missing badge nor a null vanilla name changes the result.
        if (badge == null) return;
        String existing = cir.getReturnValue();
        if (existing == null) return;
        cir.setReturnValue(Badges.prefix(badge) + existing);
    }

    /** After vanilla's plain draw, draw any parsed badge on top. */
    @Redirect(method = "renderPlayerlist",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/FontRenderer;drawStringWithShadow(Ljava/lang/String;FFI)I"))
    private int welsaro$drawName(FontRenderer fr, String text, float x, float y, int color) {
        // Vanilla's draw runs first, and its width is what the caller receives, so the badge
        // overlay never shifts the layout.
        int width = fr.func_175063_a(text, x, y, color);
        String cleared = Badges.parse(text);
        // The badge is drawn from the parsed string, not the raw text, half a pixel above the line
        // at size 8.
        if (cleared != null) Badges.draw(cleared, x, y - 0.5f, 8f, 1f);
        return width;
    }
}
