// Stand-in for Minecraft 1.8.9: a server entry (name and address).
package net.minecraft.client.multiplayer;

public class ServerData {
    public String field_78847_a;
    public String field_78845_b;

    public ServerData(String name, String address, boolean lan) {
        this.field_78847_a = name;
        this.field_78845_b = address;
    }
}
