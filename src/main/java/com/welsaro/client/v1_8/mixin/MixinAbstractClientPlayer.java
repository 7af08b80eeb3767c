/*
 * Injects at the head of three texture lookups on a client player and, once Welsaro is
 * initialized, can replace the value they return. Skin and skin type are replaced only for the
 * instance held in field_71439_g, and only while the skin manager has a local override. The cape
 * is replaced for any player whose equipped CAPE cosmetic is a Cape with a LegacyTexture. When no
 * branch sets a return value, the vanilla method runs unchanged.
 */
package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.Cape;
import com.welsaro.g.Cosmetic;
import com.welsaro.g.CosmeticSlot;
import com.welsaro.g.MinecraftPlatform;
import com.welsaro.g.PlayerIdentity;
import com.welsaro.g.TextureHandle;
import com.welsaro.g.Welsaro;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.util.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractClientPlayer.class)
public abstract class MixinAbstractClientPlayer {

    @Inject(method = "getLocationSkin()Lnet/minecraft/util/ResourceLocation;",
            at = @At("HEAD"), cancellable = true)
    private void welsaro$getSkin(CallbackInfoReturnable<ResourceLocation> cir) {
        if (!Welsaro.INSTANCE.isInitialized()) return;
        // Both guards return before the skin manager is touched, so every player other than the
        // one in field_71439_g keeps the vanilla skin.
        if ((Object) this != Minecraft.func_71410_x().field_71439_g) return;
        TextureHandle tex = Welsaro.INSTANCE.getSkinManager().getLocalOverride();
        // An override of any other TextureHandle type sets nothing, so vanilla's skin is used.
        if (tex instanceof MinecraftPlatform.LegacyTexture) {
            cir.setReturnValue(((MinecraftPlatform.LegacyTexture) tex).getLocation());
        }
    }

    /** Slim override => the model must render the Alex (3px arm) shape. */
    @Inject(method = "getSkinType", at = @At("HEAD"), cancellable = true)
    private void welsaro$getSkinType(CallbackInfoReturnable<String> cir) {
        if (!Welsaro.INSTANCE.isInitialized()) return;
        if ((Object) this != Minecraft.func_71410_x().field_71439_g) return;
        // This checks only that an override exists, not its type, so any override forces "slim" or
        // "default" from isLocalOverrideSlim.
        if (Welsaro.INSTANCE.getSkinManager().getLocalOverride() == null) return;
        cir.setReturnValue(Welsaro.INSTANCE.getSkinManager().isLocalOverrideSlim()
                ? "slim" : "default");
    }

    @Inject(method = "getLocationCape",
            at = @At("HEAD"), cancellable = true)
    private void welsaro$getCape(CallbackInfoReturnable<ResourceLocation> cir) {
        if (!Welsaro.INSTANCE.isInitialized()) return;
        AbstractClientPlayer self = (AbstractClientPlayer) (Object) this;
        // When func_82150_aj is true, no cosmetic lookup happens and vanilla's cape result stands.
        if (self.func_82150_aj()) return;
        // The same isLocal flag goes both into PlayerIdentity.forPlayer and into getEquipped.
        boolean isLocal = self == Minecraft.func_71410_x().field_71439_g;
        Cosmetic cosmetic = Welsaro.INSTANCE.getCosmeticManager()
                .getEquipped(PlayerIdentity.forPlayer(self.func_110124_au(), isLocal), isLocal, CosmeticSlot.CAPE);
        // A null or non-Cape cosmetic, or a Cape whose texture is not a LegacyTexture, leaves the
        // vanilla cape.
        if (cosmetic instanceof Cape) {
            TextureHandle tex = ((Cape) cosmetic).getTexture();
            if (tex instanceof MinecraftPlatform.LegacyTexture) {
                cir.setReturnValue(((MinecraftPlatform.LegacyTexture) tex).getLocation());
            }
        }
    }
}
