// Stand-in for Minecraft 1.8.9: a thrown item (snowball, egg, pearl).
package net.minecraft.entity.projectile;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityThrowable extends Entity {
    public EntityThrowable(World world) {
        super(world);
    }
}
