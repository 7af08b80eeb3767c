// Stand-in for Minecraft 1.8.9: the client brand, shown on the debug screen and sent to servers
// (Forge makes it "fml,forge").
package net.minecraft.client;

public class ClientBrandRetriever {
    public static String getClientModName() {
        return "fml,forge";
    }
}
