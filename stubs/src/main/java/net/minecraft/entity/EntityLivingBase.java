// Stand-in for Minecraft 1.8.9: an entity with a body, health effects and a look direction.
package net.minecraft.entity;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.MathHelper;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public abstract class EntityLivingBase extends Entity {
    public float field_70761_aq;
    public float field_70760_ar;
    public float field_70759_as;
    public float field_70758_at;
    public int field_70737_aN;
    public int field_70738_aO;
    public int field_70172_ad;
    private final Collection<PotionEffect> effects = new ArrayList<PotionEffect>();

    public EntityLivingBase(World world) {
        super(world);
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        field_70760_ar = field_70761_aq;
        field_70758_at = field_70759_as;
        field_70761_aq = field_70759_as = field_70177_z;
        if (field_70737_aN > 0) {
            field_70737_aN--;
        }
        if (field_70172_ad > 0) {
            field_70172_ad--;
        }
    }

    /** Hurts the entity (the stand-in keeps no health): the hurt time starts unless it was hurt under half a second ago. */
    public boolean func_70097_a(DamageSource source, float amount) {
        // Vanilla still lets a bigger hit through inside this window; this stub refuses every hit.
        if (field_70172_ad > 10) {
            return false;
        }
        field_70172_ad = 20;
        field_70737_aN = field_70738_aO = 10;
        return true;
    }

    /** The look vector for the rotation interpolated at partialTicks. */
    public Vec3 func_70676_i(float partialTicks) {
        float pitch = field_70127_C + (field_70125_A - field_70127_C) * partialTicks;
        float yaw = field_70126_B + (field_70177_z - field_70126_B) * partialTicks;
        float cosYaw = MathHelper.func_76134_b(-yaw * 0.017453292F - (float) Math.PI);
        float sinYaw = MathHelper.func_76126_a(-yaw * 0.017453292F - (float) Math.PI);
        float cosPitch = -MathHelper.func_76134_b(-pitch * 0.017453292F);
        return new Vec3(sinYaw * cosPitch, MathHelper.func_76126_a(-pitch * 0.017453292F), cosYaw * cosPitch);
    }

    public Collection<PotionEffect> func_70651_bq() {
        return effects;
    }
}
