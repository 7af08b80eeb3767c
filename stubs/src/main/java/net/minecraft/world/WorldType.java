// Stand-in for Minecraft 1.8.9: a world generator type (the stand-in generates no terrain).
package net.minecraft.world;

public class WorldType {
    public static final WorldType field_77137_b = new WorldType();
    public static final WorldType field_77138_c = new WorldType();
}
