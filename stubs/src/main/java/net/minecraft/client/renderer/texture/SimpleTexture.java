// Stand-in for Minecraft 1.8.9: a texture read from a PNG resource; a missing resource gives a
// blank (fully transparent) texture.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import net.minecraft.client.resources.IResourceManager;
import net.minecraft.util.ResourceLocation;

public class SimpleTexture extends AbstractTexture {
    private final ResourceLocation location;

    public SimpleTexture(ResourceLocation location) {
        this.location = location;
    }

    @Override
    public void func_110551_a(IResourceManager resourceManager) throws IOException {
        BufferedImage image;
        try (InputStream input = resourceManager.func_110536_a(location)) {
            image = input == null ? null : ImageIO.read(input);
        }
        // Minecraft fails on a missing resource and shows its missing-texture pattern, while this
        // stub uploads a blank 16x16 image.
        if (image == null) {
            image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        }
        TextureUtil.func_110989_a(func_110552_b(), image, false, false);
    }
}
