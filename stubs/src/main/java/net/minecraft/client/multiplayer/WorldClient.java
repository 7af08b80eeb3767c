// Stand-in for Minecraft 1.8.9: the client's copy of the world, with the connection it came over.
package net.minecraft.client.multiplayer;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.world.World;
import net.minecraft.world.storage.WorldInfo;

public class WorldClient extends World {
    /** The connection the world came over. */
    public final NetHandlerPlayClient field_73035_a;

    public WorldClient(NetHandlerPlayClient connection, WorldInfo info) {
        super(info, true);
        this.field_73035_a = connection;
    }

    /** One world tick: the day advances. */
    public void func_72835_b() {
        // Only the time of day moves here; the game's world tick also runs the weather and sky
        // light.
        field_72986_A.func_76068_b(field_72986_A.func_76073_f() + 1L);
    }

    /** Says goodbye before leaving (loadWorld(null) follows): the connection to the server is closed. */
    public void func_72882_A() {
        field_73035_a.close();
    }
}
