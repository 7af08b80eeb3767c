// Stand-in for Minecraft 1.8.9: a player entity with a profile and an inventory.
package net.minecraft.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public abstract class EntityPlayer extends EntityLivingBase {
    public InventoryPlayer field_71071_by = new InventoryPlayer();
    private final GameProfile profile;

    public EntityPlayer(World world, GameProfile profile) {
        super(world);
        this.profile = profile;
        // Without a profile id the UUID stays random; vanilla derives the offline one.
        if (profile.getId() != null) {
            this.field_96093_i = profile.getId();
        }
    }

    /** The UUID of an offline player of this name. */
    public static UUID func_175147_b(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String func_70005_c_() {
        return profile.getName();
    }

    public ItemStack func_70694_bm() {
        return field_71071_by.func_70448_g();
    }

    /** Slot 0 is the boots, 3 the helmet. */
    public ItemStack func_82169_q(int slot) {
        return field_71071_by.field_70460_b[slot];
    }
}
