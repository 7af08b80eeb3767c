// Stand-in for Minecraft 1.8.9: what the crosshair points at.
package net.minecraft.util;

import net.minecraft.entity.Entity;

public class MovingObjectPosition {
    public Entity field_72308_g;
    public Vec3 field_72307_f;

    public MovingObjectPosition(Entity entity, Vec3 hitVec) {
        this.field_72308_g = entity;
        this.field_72307_f = hitVec;
    }
}
