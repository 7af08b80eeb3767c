// Stand-in for Minecraft 1.8.9: a particle. The stand-in has no particle textures, so each is drawn
// as a square of its colour facing the camera.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityFX extends Entity {
    /** The camera position of the frame, set before the particles are drawn. */
    public static double field_70556_an;
    public static double field_70554_ao;
    public static double field_70555_ap;
    protected int field_70546_d;
    protected int field_70547_e;
    protected float field_70544_f;
    protected float field_70545_g;
    protected float field_70552_h = 1.0F;
    protected float field_70553_i = 1.0F;
    protected float field_70551_j = 1.0F;
    protected float field_82339_as = 1.0F;

    protected EntityFX(World world, double x, double y, double z) {
        super(world);
        field_70130_N = field_70131_O = 0.2F;
        func_70107_b(x, y, z);
        field_70544_f = (field_70146_Z.nextFloat() * 0.5F + 0.5F) * 2.0F;
        field_70547_e = (int) (4.0F / (field_70146_Z.nextFloat() * 0.9F + 0.1F));
    }

    /** A particle moving at this speed (blocks a tick). */
    public EntityFX(World world, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        this(world, x, y, z);
        // The speed is kept exactly as given; the game adds a random spread to it.
        field_70159_w = xSpeed;
        field_70181_x = ySpeed;
        field_70179_y = zSpeed;
    }

    /** One tick: it ages (dying past its age), falls by its gravity and slows down. */
    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        if (field_70546_d++ >= field_70547_e) {
            func_70106_y();
        }
        field_70181_x -= 0.04D * field_70545_g;
        // Moved without collision here; the game moves particles through moveEntity, so they stop
        // at blocks and slow down on the ground.
        field_70165_t += field_70159_w;
        field_70163_u += field_70181_x;
        field_70161_v += field_70179_y;
        field_70159_w *= 0.98D;
        field_70181_x *= 0.98D;
        field_70179_y *= 0.98D;
    }

    /** Adds the particle's square, spanned by the camera's right and up directions, to the buffer. */
    public void func_180434_a(WorldRenderer renderer, Entity entity, float partialTicks, float rotationX, float rotationXZ,
            float rotationZ, float rotationYZ, float rotationXY) {
        float size = 0.1F * field_70544_f;
        double x = field_70142_S + (field_70165_t - field_70142_S) * partialTicks - field_70556_an;
        double y = field_70137_T + (field_70163_u - field_70137_T) * partialTicks - field_70554_ao;
        double z = field_70136_U + (field_70161_v - field_70136_U) * partialTicks - field_70555_ap;
        int red = (int) (field_70552_h * 255.0F);
        int green = (int) (field_70553_i * 255.0F);
        int blue = (int) (field_70551_j * 255.0F);
        int alpha = (int) (field_82339_as * 255.0F);
        for (int corner = 0; corner < 4; corner++) {
            float right = corner < 2 ? -size : size;
            float up = corner == 1 || corner == 2 ? size : -size;
            renderer.func_181662_b(x + rotationX * right + rotationYZ * up, y + rotationXZ * up, z + rotationZ * right + rotationXY * up)
                    .func_181669_b(red, green, blue, alpha).func_181675_d();
        }
    }

    public int func_70537_b() {
        return 0;
    }

    public void func_70538_b(float red, float green, float blue) {
        field_70552_h = red;
        field_70553_i = green;
        field_70551_j = blue;
    }
}
