// Stand-in for Minecraft 1.8.9: a server entry (the stand-in uses its address).
package net.minecraft.client.multiplayer;

public class ServerData {
    public String field_78845_b;

    public ServerData(String name, String address, boolean lan) {
        // The name and LAN flag are dropped here, while the game stores both.
        this.field_78845_b = address;
    }
}
