// Stand-in for Minecraft 1.8.9: draws players with their skin and cape.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelPlayer;
import net.minecraft.client.renderer.entity.layers.LayerCape;
import net.minecraft.util.ResourceLocation;

public class RenderPlayer extends RendererLivingEntity<AbstractClientPlayer> {
    public RenderPlayer(RenderManager renderManager, boolean smallArms) {
        super(renderManager, new ModelPlayer(0.0F, smallArms));
        // Minecraft also adds armour, held item, arrow and custom head layers, while this stub
        // adds only the cape.
        func_177094_a(new LayerCape(this));
    }

    @Override
    public ModelPlayer func_177087_b() {
        return (ModelPlayer) super.func_177087_b();
    }

    @Override
    public void func_76986_a(AbstractClientPlayer player, double x, double y, double z, float yaw, float partialTicks) {
        func_177087_b().func_178719_a(true);
        func_177087_b().field_78117_n = player.func_70093_af();
        super.func_76986_a(player, x, player.func_70093_af() ? y - 0.125D : y, z, yaw, partialTicks);
    }

    @Override
    protected ResourceLocation func_110775_a(AbstractClientPlayer player) {
        return player.func_110306_p();
    }
}
