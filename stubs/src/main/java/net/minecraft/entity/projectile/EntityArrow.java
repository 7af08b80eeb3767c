// Stand-in for Minecraft 1.8.9: a flying arrow.
package net.minecraft.entity.projectile;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityArrow extends Entity {
    private boolean inGround;

    public EntityArrow(World world) {
        super(world);
    }

    /** Flies along its motion, slowed by the air and pulled down, until it sticks in the ground (y 64, where players stand). */
    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        if (inGround) {
            return;
        }
        field_70165_t += field_70159_w;
        field_70163_u += field_70181_x;
        field_70161_v += field_70179_y;
        inGround = field_70163_u <= 64.0D;
        field_70163_u = Math.max(64.0D, field_70163_u);
        field_70159_w *= 0.99D;
        field_70181_x = field_70181_x * 0.99D - 0.05D;
        field_70179_y *= 0.99D;
    }
}
