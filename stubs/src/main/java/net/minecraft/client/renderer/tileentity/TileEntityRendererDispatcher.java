// Stand-in for Minecraft 1.8.9: draws tile entities with their special renderers. The stand-in
// world has no blocks, so there are no tile entities and no renderers for them.
package net.minecraft.client.renderer.tileentity;

import net.minecraft.tileentity.TileEntity;

public class TileEntityRendererDispatcher {
    public static final TileEntityRendererDispatcher field_147556_a = new TileEntityRendererDispatcher();

    public void func_180546_a(TileEntity tileEntity, float partialTicks, int destroyStage) {
    }
}
