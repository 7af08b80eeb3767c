// Stand-in for Minecraft 1.8.9: an active potion effect.
package net.minecraft.potion;

public class PotionEffect {
    private final int id;
    private final int duration;
    private final int amplifier;

    public PotionEffect(int id, int duration, int amplifier) {
        this.id = id;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public int func_76456_a() {
        return id;
    }

    public int func_76459_b() {
        return duration;
    }

    public int func_76458_c() {
        return amplifier;
    }

    public String func_76453_d() {
        return Potion.field_76425_a[id].func_76393_a();
    }
}
