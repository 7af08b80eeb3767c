// Stand-in for Minecraft 1.8.9: draws tile entities within 64 blocks of the camera. The stand-in
// has no special renderers, so each is drawn as a plain brown block (as big as a chest).
package net.minecraft.client.renderer.tileentity;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.BlockPos;

import org.lwjgl.opengl.GL11;

public class TileEntityRendererDispatcher {
    public static final TileEntityRendererDispatcher field_147556_a = new TileEntityRendererDispatcher();
    /** The camera position of the frame, set before the tile entities are drawn. */
    public static double field_147554_b;
    public static double field_147555_c;
    public static double field_147552_d;

    public void func_180546_a(TileEntity tileEntity, float partialTicks, int destroyStage) {
        BlockPos pos = tileEntity.func_174877_v();
        double x = pos.func_177958_n() - field_147554_b;
        double y = pos.func_177956_o() - field_147555_c;
        double z = pos.func_177952_p() - field_147552_d;
        // 64 blocks squared for every kind, where the game asks each tile entity, letting some
        // reach farther.
        if ((x + 0.5D) * (x + 0.5D) + (y + 0.5D) * (y + 0.5D) + (z + 0.5D) * (z + 0.5D) >= 4096.0D) {
            return;
        }
        GlStateManager.func_179090_x();
        GlStateManager.func_179140_f();
        GlStateManager.func_179129_p();
        GL11.glBegin(GL11.GL_QUADS);
        // Each face: its axis and side, shaded by axis so the edges show.
        for (int face = 0; face < 6; face++) {
            int axis = face >> 1;
            float shade = 0.6F + 0.2F * axis;
            GL11.glColor3f(0.55F * shade, 0.35F * shade, 0.15F * shade);
            for (int corner = 0; corner < 4; corner++) {
                double[] point = new double[3];
                point[axis] = face & 1;
                point[(axis + 1) % 3] = corner == 1 || corner == 2 ? 1 : 0;
                point[(axis + 2) % 3] = corner >= 2 ? 1 : 0;
                GL11.glVertex3d(x + 0.0625D + point[0] * 0.875D, y + point[1] * 0.875D, z + 0.0625D + point[2] * 0.875D);
            }
        }
        GL11.glEnd();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179089_o();
        GlStateManager.func_179145_e();
        GlStateManager.func_179098_w();
    }
}
