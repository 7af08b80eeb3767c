// Stand-in for Minecraft 1.8.9: a world's dimension (the stand-in only has the overworld).
package net.minecraft.world;

public class WorldProvider {
    public int func_177502_q() {
        return 0;
    }
}
