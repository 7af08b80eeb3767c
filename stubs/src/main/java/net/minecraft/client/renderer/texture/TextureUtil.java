// Stand-in for Minecraft 1.8.9: texture allocation and pixel upload (ARGB ints).
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class TextureUtil {
    public static int func_110996_a() {
        return GL11.glGenTextures();
    }

    public static void func_147942_a(int texture) {
        GL11.glDeleteTextures(texture);
    }

    public static int func_110989_a(int texture, BufferedImage image, boolean blur, boolean clamp) {
        int width = image.getWidth();
        int height = image.getHeight();
        func_180600_a(texture, 0, width, height);
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        func_147955_a(new int[][] {pixels}, width, height, 0, 0, blur, clamp);
        return texture;
    }

    /** Binds the texture and reserves the storage of every mipmap level. */
    public static void func_180600_a(int texture, int levels, int width, int height) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        // Minecraft also sets the minimum and maximum level of detail and a zero level-of-detail
        // bias here, while this stub sets only the maximum level.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, levels);
        for (int level = 0; level <= levels; level++) {
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, level, GL11.GL_RGBA, width >> level, height >> level, 0,
                    GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, (IntBuffer) null);
        }
    }

    /** Uploads each level's pixels to the bound texture at x, y. */
    public static void func_147955_a(int[][] levels, int width, int height, int x, int y, boolean blur, boolean clamp) {
        boolean mipmapped = levels.length > 1;
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, mipmapped
                ? (blur ? GL11.GL_LINEAR_MIPMAP_LINEAR : GL11.GL_NEAREST_MIPMAP_LINEAR)
                : (blur ? GL11.GL_LINEAR : GL11.GL_NEAREST));
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, blur ? GL11.GL_LINEAR : GL11.GL_NEAREST);
        int wrap = clamp ? GL12.GL_CLAMP_TO_EDGE : GL11.GL_REPEAT;
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, wrap);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, wrap);
        for (int level = 0; level < levels.length; level++) {
            IntBuffer buffer = BufferUtils.createIntBuffer(levels[level].length);
            buffer.put(levels[level]).flip();
            GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, level, x >> level, y >> level, width >> level, height >> level,
                    GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, buffer);
        }
    }

    /** Fills the missing levels after 0, each the 2x2 average of the level above. */
    public static int[][] func_147949_a(int levels, int width, int[][] data) {
        int[][] out = new int[levels + 1][];
        out[0] = data[0];
        for (int level = 1; level <= levels; level++) {
            if (data.length > level && data[level] != null) {
                out[level] = data[level];
                continue;
            }
            int[] above = out[level - 1];
            int aboveWidth = width >> (level - 1);
            int w = width >> level;
            int h = above.length / aboveWidth / 2;
            out[level] = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int i = y * 2 * aboveWidth + x * 2;
                    out[level][y * w + x] = average(above[i], above[i + 1], above[i + aboveWidth], above[i + aboveWidth + 1]);
                }
            }
        }
        return out;
    }

    /**
     * This takes a plain mean of each 8-bit channel, while Minecraft blends colours with gamma
     * weighting and treats textures holding fully transparent pixels specially.
     */
    private static int average(int a, int b, int c, int d) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int sum = (a >>> shift & 255) + (b >>> shift & 255) + (c >>> shift & 255) + (d >>> shift & 255);
            result |= (sum / 4) << shift;
        }
        return result;
    }
}
