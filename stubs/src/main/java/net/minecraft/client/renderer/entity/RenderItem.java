// Stand-in for Minecraft 1.8.9: draws items in the GUI, as their flat 16x16 item texture.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

public class RenderItem {
    private final TextureManager textureManager;

    public RenderItem(TextureManager textureManager) {
        this.textureManager = textureManager;
    }

    /**
     * Minecraft draws the item's model here, blocks in 3D, while this stub draws one flat 16x16
     * texture.
     */
    public void func_180450_b(ItemStack stack, int x, int y) {
        textureManager.func_110577_a(new ResourceLocation("textures/items/" + stack.func_77973_b().getTextureName() + ".png"));
        GlStateManager.func_179098_w();
        GlStateManager.func_179147_l();
        GlStateManager.func_179120_a(770, 771, 1, 0);
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        Gui.func_146110_a(x, y, 0.0F, 0.0F, 16, 16, 16.0F, 16.0F);
    }
}
