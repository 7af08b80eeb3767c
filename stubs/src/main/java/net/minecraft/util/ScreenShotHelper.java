// Stand-in for Minecraft 1.8.9: saves the last frame as <gameDir>/screenshots/<name>.
package net.minecraft.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import net.minecraft.client.shader.Framebuffer;
import net.minecraft.event.ClickEvent;

import org.apache.logging.log4j.LogManager;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

public class ScreenShotHelper {
    /** A null name gives a timestamped one. Returns the chat line telling where it went. */
    public static IChatComponent func_148259_a(File gameDir, String name, int width, int height, Framebuffer framebuffer) {
        try {
            File dir = new File(gameDir, "screenshots");
            dir.mkdirs();
            IntBuffer buffer;
            // The game's frame buffer keeps the last frame drawn.
            width = framebuffer.field_147621_c;
            // The width and height arguments are always replaced; the game keeps them when frame
            // buffers are off.
            height = framebuffer.field_147618_d;
            buffer = BufferUtils.createIntBuffer(width * height);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, framebuffer.field_147616_f);
            GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
            GL11.glReadPixels(0, 0, width, height, GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, buffer);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, 0);
            int[] pixels = new int[width * height];
            buffer.get(pixels);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            // GL rows run bottom-up.
            for (int y = 0; y < height; y++) {
                image.setRGB(0, height - 1 - y, width, 1, pixels, y * width, width);
            }
            // A second shot within the same second overwrites the file; the game adds a number to
            // the name instead.
            File file = new File(dir, name != null ? name
                    : new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date()) + ".png");
            ImageIO.write(image, "png", file);
            IChatComponent link = new ChatComponentText(file.getName());
            // The game also underlines this link.
            link.func_150256_b().func_150241_a(new ClickEvent(ClickEvent.Action.OPEN_FILE, file.getAbsolutePath()));
            return new ChatComponentTranslation("screenshot.success", link);
        } catch (Exception e) {
            LogManager.getLogger().warn("Couldn't save screenshot", e);
            return new ChatComponentTranslation("screenshot.failure", e.getMessage());
        }
    }
}
