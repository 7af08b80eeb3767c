/*
 * Adds a player render layer that draws emote limb bends and model-type cosmetics onto each
 * rendered player. It also has a static path that previews the local player's cosmetics on a
 * supplied model. For each player, the layer skips invisible ones and resolves a lookup UUID. It
 * draws bends, and then, if the cosmetic manager allows it, draws every model cosmetic in the
 * player's set. Each draw sits between begin and end around a fresh ModelPoseTarget. target.finish
 * runs before end, so batched quads are drawn while begin's GL state still holds. The layer's
 * whole time is recorded under the cosmetics timing section.
 */
package com.welsaro.g;

import com.welsaro.g.MinecraftPlatform.LegacyTexture;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.client.renderer.entity.layers.LayerRenderer;

import org.lwjgl.opengl.GL11;

public class CosmeticLayer implements LayerRenderer<AbstractClientPlayer> {
    /**
     * The renderer this layer was added to; its model supplies the bone poses that bends and
     * cosmetics attach to.
     */
    private final RenderPlayer renderer;

    public CosmeticLayer(RenderPlayer renderer) {
        this.renderer = renderer;
    }

    /** Adds the layer to the game's player renderers (classic and slim). */
    public static void register() {
        for (RenderPlayer renderer : Minecraft.func_71410_x().func_175598_ae().func_178636_j().values()) {
            // Each renderer gets its own layer instance, so each instance poses against its own
            // renderer's model.
            renderer.func_177094_a(new CosmeticLayer(renderer));
        }
    }

    @Override
    public void func_177141_a(AbstractClientPlayer entity, float limbSwing, float limbSwingAmount,
                              float partialTicks, float ageInTicks, float netHeadYaw,
                              float headPitch, float scale) {
        long start = Timings.start();
        try {
            renderCosmetics(entity, partialTicks, ageInTicks, scale);
        } finally {
            Timings.end(Timings.Section.COSMETICS, start);
        }
    }

    private void renderCosmetics(AbstractClientPlayer player, float partialTicks, float ageInTicks,
                                 float scale) {
        CosmeticManager manager = Welsaro.INSTANCE.getCosmeticManager();
        // self is decided by identity against the client's own player, and it feeds both the UUID
        // lookup and shouldRender.
        boolean self = player == Minecraft.func_71410_x().field_71439_g;

        if (player.func_82150_aj()) return; // invisible

        // Bends and cosmetic sets are looked up by the UUID from PlayerIdentity, not directly by
        // the entity's UUID.
        UUID id = PlayerIdentity.forPlayer(player.func_110124_au(), self);

        // Limb bends render regardless of the cosmetic toggle.
        renderBentLimbs(player, id, scale);

        // Because this check comes after the bend call, bends are also drawn when the manager is
        // null.
        if (manager == null || !manager.shouldRender(self)) return;

        CosmeticSet set = manager.get(id);
        if (set == null) return;

        RenderContext context = new RenderContext();
        context.ageInTicks = ageInTicks;
        context.partialTicks = partialTicks;
        context.onGround = player.field_70122_E;
        context.sneaking = player.func_70093_af();
        context.wearingHelmet = player.func_82169_q(3) != null;

        renderSet(set, context, scale, renderer.func_177087_b(), player);
    }

    private void renderSet(CosmeticSet set, RenderContext context, float scale, ModelBiped model,
                           AbstractClientPlayer player) {
        for (Cosmetic cosmetic : set.getAll()) {
            // Only cosmetics whose type reports isModel are drawn here; all others are skipped.
            if (!cosmetic.getType().isModel()) continue;

            // Each cosmetic gets its own begin/end pair and a new target, so its matrix stack
            // starts at identity and its batch is flushed before the next one.
            begin();
            if (player.func_70093_af()) {
                // Sneaking players get the same 0.2 y translation as in renderBentLimbs.
                GlStateManager.func_179109_b(0.0F, 0.2F, 0.0F);
            }
            ModelPoseTarget target = new ModelPoseTarget(model, scale);
            cosmetic.render(target, context);
            target.finish();
            end();
        }
    }

    /**
     * Renders the local player's cosmetics onto the given model.
     */
    public static void renderSelfPreview(ModelBiped model, float scale) {
        CosmeticManager manager = Welsaro.INSTANCE.getCosmeticManager();
        if (manager == null) return;

        UUID id = PlayerIdentity.self();
        // With no identity UUID, the preview falls back to manager.getSelf(). Unlike the layer, it
        // does not check shouldRender, and it applies no sneak offset.
        CosmeticSet set = id == null ? manager.getSelf() : manager.get(id);
        if (set == null) return;

        RenderContext context = new RenderContext();
        // Animation time advances 20 units per second and wraps every 100 seconds, so it stays
        // within 0 to 2000; 2500 ms gives 50.
        context.ageInTicks = (System.currentTimeMillis() % 100000L) / 50.0F;
        context.onGround = true;

        for (Cosmetic cosmetic : set.getAll()) {
            if (!cosmetic.getType().isModel()) continue;

            begin();
            ModelPoseTarget target = new ModelPoseTarget(model, scale);
            cosmetic.render(target, context);
            target.finish();
            end();
        }
    }

    private void renderBentLimbs(AbstractClientPlayer player, UUID id, float scale) {
        // Only players the emote manager reports bends for are drawn.
        if (!Welsaro.INSTANCE.getEmoteManager().hasBends(id)) return;

        begin();
        if (player.func_70093_af()) {
            GlStateManager.func_179109_b(0.0F, 0.2F, 0.0F);
        }

        ModelPoseTarget target = new ModelPoseTarget(renderer.func_177087_b(), scale);
        // EmoteRenderer gets the player's texture as 64 by 64 and a slim flag that is true only
        // when func_175154_l returns "slim".
        EmoteRenderer.render(
                target,
                id,
                new LegacyTexture(player.func_110306_p(), 64, 64),
                "slim".equals(player.func_175154_l())
        );
        target.finish();
        end();
    }

    /**
     * Every call must be paired with end, which undoes these steps in reverse order.
     */
    private static void begin() {
        GlStateManager.func_179094_E();
        GlStateManager.func_179090_x();
        GlStateManager.func_179140_f();
        GlStateManager.func_179129_p();
        GlStateManager.func_179147_l();
        // Standard blending for colour, while alpha is written unchanged.
        GlStateManager.func_179120_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        GlStateManager.func_179103_j(GL11.GL_SMOOTH);
    }

    private static void end() {
        // Flat shading undoes the smooth shading set in begin.
        GlStateManager.func_179103_j(GL11.GL_FLAT);
        GlStateManager.func_179084_k();
        GlStateManager.func_179089_o();
        GlStateManager.func_179145_e();
        GlStateManager.func_179098_w();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179121_F();
    }

    @Override
    public boolean func_177142_b() {
        return false;
    }
}
