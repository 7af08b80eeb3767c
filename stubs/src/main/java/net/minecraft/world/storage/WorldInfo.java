// Stand-in for Minecraft 1.8.9: a world's name and time.
package net.minecraft.world.storage;

import net.minecraft.world.WorldSettings;

public class WorldInfo {
    private final String name;
    private long worldTime;

    public WorldInfo(WorldSettings settings, String name) {
        this.name = name;
    }

    public long func_76073_f() {
        return worldTime;
    }

    public void func_76068_b(long time) {
        this.worldTime = time;
    }

    public String func_76065_j() {
        return name;
    }

    /** Worlds made by the stand-in never turn cheats on. */
    public boolean func_76086_u() {
        return false;
    }
}
