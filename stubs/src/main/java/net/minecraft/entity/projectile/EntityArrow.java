// Stand-in for Minecraft 1.8.9: a flying arrow.
package net.minecraft.entity.projectile;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityArrow extends Entity {
    public EntityArrow(World world) {
        super(world);
    }
}
