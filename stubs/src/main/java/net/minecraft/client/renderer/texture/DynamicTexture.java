// Stand-in for Minecraft 1.8.9: a texture uploaded from an image held in memory.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

import net.minecraft.client.resources.IResourceManager;

public class DynamicTexture extends AbstractTexture {
    public DynamicTexture(BufferedImage image) {
        TextureUtil.func_110989_a(func_110552_b(), image, false, false);
    }

    /** The pixels were uploaded when the texture was made; there is nothing to load. */
    @Override
    public void func_110551_a(IResourceManager resourceManager) {
    }
}
