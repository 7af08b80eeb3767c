// Stand-in for Minecraft 1.8.9: the client's copy of the world.
package net.minecraft.client.multiplayer;

import net.minecraft.world.World;
import net.minecraft.world.storage.WorldInfo;

public class WorldClient extends World {
    public WorldClient(WorldInfo info) {
        super(info, true);
    }

    /** One world tick: the day advances. */
    public void func_72835_b() {
        field_72986_A.func_76068_b(field_72986_A.func_76073_f() + 1L);
    }

    /** The stand-in has no network connection to say goodbye on; leaving is done by loadWorld(null). */
    public void func_72882_A() {
    }
}
