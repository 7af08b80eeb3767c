// Stand-in for Minecraft 1.8.9: keeps the particles in their layers, ages them each tick and draws
// them.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.entity.Entity;
import net.minecraft.util.MathHelper;
import net.minecraft.world.World;

import org.lwjgl.opengl.GL11;

public class EffectRenderer {
    protected World field_78878_a;
    /** By layer, then by transparency (0: translucent, 1: opaque). */
    @SuppressWarnings("unchecked")
    private final List<EntityFX>[][] field_78876_b = new List[4][2];
    private final TextureManager field_78877_c;

    public EffectRenderer(World world, TextureManager textureManager) {
        this.field_78878_a = world;
        this.field_78877_c = textureManager;
        for (List<EntityFX>[] layer : field_78876_b) {
            layer[0] = new ArrayList<EntityFX>();
            layer[1] = new ArrayList<EntityFX>();
        }
    }

    /** Adds a particle; each layer holds at most 4000, the oldest giving way. */
    public void func_78873_a(EntityFX effect) {
        List<EntityFX> layer = field_78876_b[effect.func_70537_b()][effect.field_82339_as != 1.0F ? 0 : 1];
        if (layer.size() >= 4000) {
            layer.remove(0);
        }
        layer.add(effect);
    }

    /** One tick: every particle moves and ages; the dead ones are removed. */
    public void func_78868_a() {
        for (List<EntityFX>[] layer : field_78876_b) {
            for (List<EntityFX> effects : layer) {
                for (Iterator<EntityFX> it = effects.iterator(); it.hasNext();) {
                    EntityFX effect = it.next();
                    effect.func_70071_h_();
                    if (effect.field_70128_L) {
                        it.remove();
                    }
                }
            }
        }
    }

    /** Draws the particles as seen from the entity's eyes, facing its view. */
    public void func_78874_a(Entity entity, float partialTicks) {
        float yaw = entity.field_70177_z * (float) Math.PI / 180.0F;
        float pitch = entity.field_70125_A * (float) Math.PI / 180.0F;
        float rotationX = MathHelper.func_76134_b(yaw);
        float rotationZ = MathHelper.func_76126_a(yaw);
        float rotationYZ = -rotationZ * MathHelper.func_76126_a(pitch);
        float rotationXY = rotationX * MathHelper.func_76126_a(pitch);
        float rotationXZ = MathHelper.func_76134_b(pitch);
        EntityFX.field_70556_an = entity.field_70142_S + (entity.field_70165_t - entity.field_70142_S) * partialTicks;
        EntityFX.field_70554_ao = entity.field_70137_T + (entity.field_70163_u - entity.field_70137_T) * partialTicks;
        EntityFX.field_70555_ap = entity.field_70136_U + (entity.field_70161_v - entity.field_70136_U) * partialTicks;
        // Textures are off and all layers share one batch here; the game binds each layer's
        // texture, blends translucent particles and draws each list on its own.
        GlStateManager.func_179090_x();
        GlStateManager.func_179129_p();
        WorldRenderer renderer = Tessellator.func_178181_a().func_178180_c();
        renderer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);
        // All four layers are drawn here; the game leaves layer 3 to its lit-particle pass.
        for (List<EntityFX>[] layer : field_78876_b) {
            for (List<EntityFX> effects : layer) {
                for (EntityFX effect : effects) {
                    effect.func_180434_a(renderer, entity, partialTicks, rotationX, rotationXZ, rotationZ, rotationYZ, rotationXY);
                }
            }
        }
        Tessellator.func_178181_a().func_78381_a();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179089_o();
        GlStateManager.func_179098_w();
    }

    /** A new world: the particles of the last one are gone. */
    public void func_78870_a(World world) {
        field_78878_a = world;
        for (List<EntityFX>[] layer : field_78876_b) {
            layer[0].clear();
            layer[1].clear();
        }
    }

    /** The number of particles, as the debug screen shows it. */
    public String func_78869_b() {
        int count = 0;
        for (List<EntityFX>[] layer : field_78876_b) {
            count += layer[0].size() + layer[1].size();
        }
        return "" + count;
    }
}
