// Stand-in for Minecraft 1.8.9: the frame buffer the game draws each frame into (colour texture
// plus depth), then copies to the window. Screenshots read it, so they see the last frame.
package net.minecraft.client.shader;

import java.nio.IntBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class Framebuffer {
    public int field_147621_c;
    public int field_147618_d;
    public int field_147616_f = -1;
    public int field_147617_g = -1;
    public int field_147624_h = -1;

    public Framebuffer(int width, int height) {
        func_147613_a(width, height);
    }

    /** (Re)creates the buffer at the given size; the window's own buffer stays bound, as in vanilla. */
    public void func_147613_a(int width, int height) {
        func_147608_a();
        field_147621_c = width;
        field_147618_d = height;
        field_147616_f = GL30.glGenFramebuffers();
        field_147617_g = GL11.glGenTextures();
        field_147624_h = GL30.glGenRenderbuffers();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, field_147617_g);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (IntBuffer) null);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, field_147624_h);
        GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL30.GL_DEPTH24_STENCIL8, width, height);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, field_147616_f);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, field_147617_g, 0);
        GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, GL30.GL_RENDERBUFFER, field_147624_h);
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Framebuffer incomplete: " + status);
        }
        func_147609_e();
    }

    public void func_147608_a() {
        if (field_147616_f != -1) {
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
            GL30.glDeleteFramebuffers(field_147616_f);
            GL11.glDeleteTextures(field_147617_g);
            GL30.glDeleteRenderbuffers(field_147624_h);
            // Only the framebuffer id goes back to -1 here, while vanilla also resets the texture
            // and depth buffer ids, so field_147617_g and field_147624_h still hold the deleted
            // names.
            field_147616_f = -1;
        }
    }

    public void func_147610_a(boolean setViewport) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, field_147616_f);
        if (setViewport) {
            GL11.glViewport(0, 0, field_147621_c, field_147618_d);
        }
    }

    public void func_147609_e() {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    /** Copies the frame to the window (width x height pixels). */
    public void func_147615_c(int width, int height) {
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, field_147616_f);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, 0);
        // Copies with a framebuffer blit, where vanilla draws the colour texture onto the screen
        // as a quad.
        GL30.glBlitFramebuffer(0, 0, field_147621_c, field_147618_d, 0, 0, width, height, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }
}
