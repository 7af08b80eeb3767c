// Stand-in for Minecraft 1.8.9: a world holding entities and time (no blocks, no weather).
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.scoreboard.Scoreboard;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.BlockPos;
import net.minecraft.world.storage.WorldInfo;

public abstract class World {
    public final boolean field_72995_K;
    public final List<Entity> field_72996_f = new ArrayList<Entity>();
    public final List<EntityPlayer> field_73010_i = new ArrayList<EntityPlayer>();
    /** The world has no blocks; only the block entities that /setblock places. */
    public final List<TileEntity> field_147482_g = new ArrayList<TileEntity>();
    public final WorldProvider field_73011_w = new WorldProvider();
    protected WorldInfo field_72986_A;
    private final Scoreboard scoreboard = new Scoreboard();

    protected World(WorldInfo info, boolean client) {
        this.field_72986_A = info;
        this.field_72995_K = client;
    }

    public WorldInfo func_72912_H() {
        return field_72986_A;
    }

    public Scoreboard func_96441_U() {
        return scoreboard;
    }

    /**
     * Always adds the entity and returns nothing, unlike Minecraft, whose version returns a
     * boolean and can refuse an entity, for example one in a chunk that is not loaded.
     */
    public void func_72838_d(Entity entity) {
        field_72996_f.add(entity);
        if (entity instanceof EntityPlayer) {
            field_73010_i.add((EntityPlayer) entity);
        }
    }

    public void func_175690_a(BlockPos pos, TileEntity tileEntity) {
        tileEntity.func_174878_a(pos);
        field_147482_g.add(tileEntity);
    }

    /** Ticks every loaded entity. */
    public void func_72939_s() {
        // Only updates each entity; Minecraft's version also removes dead entities and ticks the
        // tile entities.
        for (Entity entity : new ArrayList<Entity>(field_72996_f)) {
            entity.func_70071_h_();
        }
    }

    /** The sun's angle, 0..1 over the 24000-tick day (0 = noon). */
    public float func_72826_c(float partialTicks) {
        long time = field_72986_A.func_76073_f();
        float angle = ((int) (time % 24000L) + partialTicks) / 24000.0F - 0.25F;
        if (angle < 0.0F) {
            angle++;
        }
        if (angle > 1.0F) {
            angle--;
        }
        float eased = 1.0F - (float) ((Math.cos(angle * Math.PI) + 1.0D) / 2.0D);
        return angle + (eased - angle) / 3.0F;
    }

    public int func_72853_d() {
        return (int) (field_72986_A.func_76073_f() / 24000L % 8L + 8L) % 8;
    }

    /** The stand-in world has no weather. */
    public float func_72867_j(float partialTicks) {
        return 0.0F;
    }

    public float func_72819_i(float partialTicks) {
        return 0.0F;
    }
}
