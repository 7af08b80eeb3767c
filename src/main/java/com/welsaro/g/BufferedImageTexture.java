/*
 * Copies an image's ARGB pixels once at construction and uploads them when the texture is loaded,
 * first choosing how many mipmap levels the size allows and then giving TextureUtil an array with
 * only level 0 filled.
 */
package com.welsaro.g;

import java.awt.image.BufferedImage;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureUtil;
import net.minecraft.client.resources.IResourceManager;

/**
 * Uploads the pixels of a BufferedImage as a mipmapped texture.
 */
public final class BufferedImageTexture extends AbstractTexture {
    private static final int MAX_LEVELS = 4;
    private final int width;
    private final int height;
    private final int[] pixels;

    public BufferedImageTexture(BufferedImage image) {
        this.width = image.getWidth();
        this.height = image.getHeight();
        this.pixels = image.getRGB(0, 0, width, height, null, 0, width);
    }

    /**
     * Counts how often both sides halve evenly, stopping at MAX_LEVELS or before a side would
     * reach 0. For example, 64x32 gives 4, 6x4 gives 1 because 3 is odd, and 1x1 or 0x0 give 0.
     */
    public static int mipLevels(int width, int height) {
        int levels = 0;
        while (levels < MAX_LEVELS
                && (width >> levels) % 2 == 0 && (height >> levels) % 2 == 0
                && width >> (levels + 1) > 0 && height >> (levels + 1) > 0) {
            levels++;
        }
        return levels;
    }

    @Override
    public void func_110551_a(IResourceManager resourceManager) {
        int levels = mipLevels(width, height);
        TextureUtil.func_180600_a(this.func_110552_b(), levels, width, height);
        int[][] mips = new int[levels + 1][];
        // Only level 0 is filled, and from a clone, so TextureUtil never receives the stored array
        // and each load starts from the constructor's pixels.
        mips[0] = pixels.clone();
        TextureUtil.func_147955_a(TextureUtil.func_147949_a(levels, width, mips),
                width, height, 0, 0, true, false);
    }
}
