// Stand-in for Minecraft 1.8.9: what hurt an entity.
package net.minecraft.util;

public class DamageSource {
    public static final DamageSource field_76376_m = new DamageSource("magic");

    public final String field_76373_n;

    public DamageSource(String type) {
        this.field_76373_n = type;
    }
}
