// Stand-in for Minecraft 1.8.9: the view volume, to skip drawing what cannot be seen.
package net.minecraft.client.renderer.culling;

import net.minecraft.util.AxisAlignedBB;

public interface ICamera {
    boolean func_78546_a(AxisAlignedBB box);
}
