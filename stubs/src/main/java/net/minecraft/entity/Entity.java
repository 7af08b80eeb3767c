// Stand-in for Minecraft 1.8.9: the base of everything that moves in a world.
package net.minecraft.entity;

import java.util.Random;
import java.util.UUID;

import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public abstract class Entity {
    private static int nextId;

    public World field_70170_p;
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    public double field_70142_S;
    public double field_70137_T;
    public double field_70136_U;
    public double field_70159_w;
    public double field_70181_x;
    public double field_70179_y;
    public float field_70177_z;
    public float field_70125_A;
    public float field_70126_B;
    public float field_70127_C;
    public boolean field_70122_E;
    public Entity field_70153_n;
    public Entity field_70154_o;
    public int field_70173_aa;
    public boolean field_70128_L;
    protected Random field_70146_Z = new Random();
    public float field_70130_N = 0.6F;
    public float field_70131_O = 1.8F;
    protected UUID field_96093_i = UUID.randomUUID();
    private final int entityId = nextId++;
    private boolean sprinting;
    private boolean sneaking;

    public Entity(World world) {
        this.field_70170_p = world;
    }

    public UUID func_110124_au() {
        return field_96093_i;
    }

    public String func_70005_c_() {
        // The class's simple name stands in for the name, unlike vanilla, which gives the custom
        // name or the translated entity name.
        return getClass().getSimpleName();
    }

    public int func_145782_y() {
        return entityId;
    }

    /** Moves the entity and sets its last-tick position to the same place. */
    public void func_70107_b(double x, double y, double z) {
        // Vanilla setPosition leaves the last-tick position alone and updates the bounding box,
        // while this stub sets the last-tick position too and builds the box on demand.
        field_70165_t = field_70142_S = x;
        field_70163_u = field_70137_T = y;
        field_70161_v = field_70136_U = z;
    }

    /** One game tick: the current position and rotation become the previous ones. */
    public void func_70071_h_() {
        field_70173_aa++;
        field_70142_S = field_70165_t;
        field_70137_T = field_70163_u;
        field_70136_U = field_70161_v;
        field_70126_B = field_70177_z;
        field_70127_C = field_70125_A;
    }

    public void func_70106_y() {
        field_70128_L = true;
    }

    public double func_70092_e(double x, double y, double z) {
        double dx = field_70165_t - x;
        double dy = field_70163_u - y;
        double dz = field_70161_v - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Nothing in the stand-in makes an entity invisible. */
    public boolean func_82150_aj() {
        return false;
    }

    public boolean func_70051_ag() {
        return sprinting;
    }

    public void func_70031_b(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean func_70093_af() {
        return sneaking;
    }

    public void func_70095_a(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public float func_70047_e() {
        return field_70131_O * 0.85F;
    }

    public AxisAlignedBB func_174813_aQ() {
        double half = field_70130_N / 2.0D;
        return new AxisAlignedBB(field_70165_t - half, field_70163_u, field_70161_v - half,
                field_70165_t + half, field_70163_u + field_70131_O, field_70161_v + half);
    }

    /** The eye position, interpolated between the last and the current tick. */
    public Vec3 func_174824_e(float partialTicks) {
        return new Vec3(field_70142_S + (field_70165_t - field_70142_S) * partialTicks,
                field_70137_T + (field_70163_u - field_70137_T) * partialTicks + func_70047_e(),
                field_70136_U + (field_70161_v - field_70136_U) * partialTicks);
    }
}
