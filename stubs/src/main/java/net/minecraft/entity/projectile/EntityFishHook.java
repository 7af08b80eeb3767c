// Stand-in for Minecraft 1.8.9: a fishing bobber.
package net.minecraft.entity.projectile;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityFishHook extends Entity {
    public EntityFishHook(World world) {
        super(world);
    }
}
