// Stand-in for Minecraft 1.8.9: a block with extra data (chest, sign, ...).
package net.minecraft.tileentity;

import net.minecraft.util.BlockPos;

public abstract class TileEntity {
    protected BlockPos field_174879_c;

    public BlockPos func_174877_v() {
        return field_174879_c;
    }

    public void func_174878_a(BlockPos pos) {
        field_174879_c = pos;
    }
}
