// Stand-in for Minecraft 1.8.9: a world's name, settings and time.
package net.minecraft.world.storage;

import net.minecraft.world.WorldSettings;

public class WorldInfo {
    private final String name;
    private final WorldSettings settings;
    private long worldTime;

    public WorldInfo(WorldSettings settings, String name) {
        this.settings = settings;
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

    public WorldSettings.GameType func_76077_q() {
        return settings.func_77162_e();
    }

    /** Worlds made by the stand-in never turn cheats on. */
    public boolean func_76086_u() {
        return false;
    }
}
