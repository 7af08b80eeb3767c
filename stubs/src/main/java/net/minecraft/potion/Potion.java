// Stand-in for Minecraft 1.8.9: a potion effect type (only the types the client uses).
package net.minecraft.potion;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.DamageSource;

public class Potion {
    public static final Potion[] field_76425_a = new Potion[32];
    private static final Map<String, Potion> byLocation = new HashMap<String, Potion>();
    public static final Potion field_76424_c = new Potion(1, "speed", "potion.moveSpeed", 0);
    public static final Potion field_76420_g = new Potion(5, "strength", "potion.damageBoost", 4);
    public static final Potion field_76433_i = new Potion(7, "instant_damage", "potion.harm", -1);

    public final int field_76415_H;
    private final String name;
    private final int iconIndex;

    private Potion(int id, String location, String name, int iconIndex) {
        this.field_76415_H = id;
        this.name = name;
        this.iconIndex = iconIndex;
        field_76425_a[id] = this;
        byLocation.put(location, this);
    }

    /** The potion by its name ("instant_damage"), or null. */
    public static Potion func_180142_b(String location) {
        return byLocation.get(location.replace("minecraft:", ""));
    }

    /** Only instant damage acts at once; the stand-in has no other instant effect. */
    public boolean func_76403_b() {
        return this == field_76433_i;
    }

    /** Instant damage hurts by 6 doubled per amplifier level. */
    public void func_76394_a(EntityLivingBase entity, int amplifier) {
        // Undead are hurt as well, while the game heals them with instant damage.
        if (this == field_76433_i) {
            entity.func_70097_a(DamageSource.field_76376_m, 6 << amplifier);
        }
    }

    public String func_76393_a() {
        return name;
    }

    public boolean func_76400_d() {
        return iconIndex >= 0;
    }

    public int func_76392_e() {
        return iconIndex;
    }

    /** The remaining time as m:ss (20 ticks a second). */
    public static String func_76389_a(PotionEffect effect) {
        int seconds = effect.func_76459_b() / 20;
        return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
    }
}
