// Stand-in for Minecraft 1.8.9: a block position.
package net.minecraft.util;

/**
 * Unlike the game's, equal coordinates don't make equal positions here.
 */
public class BlockPos {
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int func_177958_n() {
        return x;
    }

    public int func_177956_o() {
        return y;
    }

    public int func_177952_p() {
        return z;
    }
}
