// Stand-in for Minecraft 1.8.9: draws a player's cape, when the player has one.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.util.ResourceLocation;

public class LayerCape implements LayerRenderer<AbstractClientPlayer> {
    private final RenderPlayer renderer;

    public LayerCape(RenderPlayer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void func_177141_a(AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTicks,
            float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        ResourceLocation cape = player.func_110303_q();
        if (cape == null || player.func_82150_aj()) {
            return;
        }
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        renderer.func_110776_a(cape);
        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b(0.0F, 0.0F, 0.125F);
        // The cape hangs slightly back, more while sneaking.
        GlStateManager.func_179114_b(player.func_70093_af() ? 31.0F : 6.0F, 1.0F, 0.0F, 0.0F);
        GlStateManager.func_179114_b(180.0F, 0.0F, 1.0F, 0.0F);
        renderer.func_177087_b().func_178728_c(scale);
        GlStateManager.func_179121_F();
    }

    @Override
    public boolean func_177142_b() {
        return false;
    }
}
