// Stand-in for Minecraft 1.8.9: a potion effect type (only the types the client uses).
package net.minecraft.potion;

public class Potion {
    public static final Potion[] field_76425_a = new Potion[32];
    public static final Potion field_76424_c = new Potion(1, "potion.moveSpeed", 0);
    public static final Potion field_76420_g = new Potion(5, "potion.damageBoost", 4);

    public final int field_76415_H;
    private final String name;
    private final int iconIndex;

    private Potion(int id, String name, int iconIndex) {
        this.field_76415_H = id;
        this.name = name;
        this.iconIndex = iconIndex;
        field_76425_a[id] = this;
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
