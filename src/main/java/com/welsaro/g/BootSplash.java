/*
 * Draws a loading screen with progress read from Forge's ProgressManager on a daemon thread while
 * the calling thread keeps loading. start gives the calling thread a SharedDrawable and leaves the
 * display context for the splash thread. pause and resume let the calling thread borrow the
 * display context between frames. finish stops the loop and hands the display context back. LOCK
 * is the handoff: the splash thread holds it from setGL to clearGL, so pause blocks until the
 * thread reaches a point where it gives the context up.
 */
package com.welsaro.g;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.ProgressManager;
import net.minecraftforge.fml.common.ProgressManager.ProgressBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.Drawable;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.SharedDrawable;

public final class BootSplash {

    private static final Logger LOGGER = LogManager.getLogger("Welsaro");
    /**
     * Fair, so a pause() already waiting gets the lock when clearGL unlocks it, ahead of the
     * splash thread's own relock in setGL right after.
     */
    private static final Lock LOCK = new ReentrantLock(true);

    private static Drawable shared;
    private static Thread thread;
    private static volatile boolean active;
    /**
     * pause and done are set by the calling thread and polled by the splash loop; error is written
     * by the uncaught-exception handler and read by the calling thread, so all cross threads.
     */
    private static volatile boolean pause;
    private static volatile boolean done;
    private static volatile Throwable error;

    private BootSplash() {
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean start() {
        // Setting the system property welsaro.vanillaSplash to true skips this splash; false is
        // returned with no context change.
        if (Boolean.getBoolean("welsaro.vanillaSplash")) {
            return false;
        }

        try {
            // The shared drawable is made current here on the calling thread, which frees the
            // display context for setGL on the splash thread.
            shared = new SharedDrawable(Display.getDrawable());
            Display.getDrawable().releaseContext();
            shared.makeCurrent();
        } catch (LWJGLException exception) {
            LOGGER.warn("Welsaro splash unavailable, using Forge's", exception);
            try {
                // Gives the display context back to the calling thread whatever failed above; a
                // failure here is ignored because false is returned either way.
                Display.getDrawable().makeCurrent();
            } catch (LWJGLException ignored) {
            }
            return false;
        }

        active = true;
        thread = new Thread(BootSplash::run, "Welsaro Splash");
        // Daemon, so a splash thread still looping cannot keep the JVM from exiting.
        thread.setDaemon(true);
        thread.setUncaughtExceptionHandler((thread, failure) -> {
            LOGGER.error("Welsaro splash crashed", failure);
            // Stored so the next pause, resume or finish rethrows it through checkThread.
            error = failure;
        });
        thread.start();
        LOGGER.info("Welsaro splash screen started");
        return true;
    }

    public static void pause() {
        checkThread();
        // Set before locking: the splash loop sees it after its next Display.update and calls
        // clearGL, which unlocks, and only then does this lock call return. The lock stays held
        // until resume.
        pause = true;
        LOCK.lock();
        try {
            shared.releaseContext();
            Display.getDrawable().makeCurrent();
        } catch (LWJGLException exception) {
            throw new RuntimeException(exception);
        }
    }

    public static void resume() {
        checkThread();
        pause = false;
        try {
            // Reverses pause: the calling thread goes back to the shared context, then unlocking
            // lets the splash thread's waiting setGL take the display context again.
            Display.getDrawable().releaseContext();
            shared.makeCurrent();
        } catch (LWJGLException exception) {
            throw new RuntimeException(exception);
        }
        LOCK.unlock();
    }

    public static void finish() {
        try {
            // Inside the try, so a stored splash failure is logged and rethrown wrapped in a
            // RuntimeException.
            checkThread();
            done = true;
            // join waits until run leaves its loop and releases the display context in clearGL, so
            // the context can be made current here.
            thread.join();
            shared.releaseContext();
            Display.getDrawable().makeCurrent();
        } catch (Exception exception) {
            LOGGER.error("Could not finish the Welsaro splash", exception);
            throw new RuntimeException(exception);
        } finally {
            // Cleared even when finishing fails.
            active = false;
        }
    }

    private static void checkThread() {
        if (error != null) {
            throw new IllegalStateException("Welsaro splash thread failed", error);
        }
    }

    private static void run() {
        // Renderer and canvas are used only on this thread, where setGL makes the display context
        // current.
        SplashRenderer renderer = new SplashRenderer();
        GlCanvas canvas = new GlCanvas();
        setGL();

        while (!done) {
            int width = Display.getWidth();
            int height = Display.getHeight();
            GL11.glViewport(0, 0, width, height);
            GL11.glMatrixMode(GL11.GL_PROJECTION);
            GL11.glLoadIdentity();
            // Top-left origin with y down, in window pixels, matching the sizes passed to the
            // renderer.
            GL11.glOrtho(0, width, height, 0, -1, 1);
            GL11.glMatrixMode(GL11.GL_MODELVIEW);
            GL11.glLoadIdentity();
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);

            // A one-element array lets status return both the text and the fraction.
            float[] progress = new float[1];
            String status = status(progress);
            renderer.render(canvas, width, height, progress[0], status, 1.0f);

            Display.update();
            // After Display.update, pause gets its window: clearGL releases the context and the
            // lock, and setGL then blocks until resume unlocks.
            if (pause) {
                clearGL();
                setGL();
            }
            // Caps the loop at 60 frames per second.
            Display.sync(60);
        }

        // Textures are deleted while the display context is still current, before clearGL releases
        // it.
        renderer.dispose(canvas);
        clearGL();
    }

    private static String status(float[] progress) {
        float value = 0.0f;
        float weight = 1.0f;
        String status = null;

        // Nested bars each refine the share of progress left by their parent.
        Iterator<ProgressBar> iterator = ProgressManager.barIterator();
        while (iterator.hasNext()) {
            ProgressBar bar = iterator.next();
            int steps = Math.max(1, bar.getSteps());
            // Each bar adds its finished steps (step minus one, clamped to 0..steps-1) times the
            // remaining weight, then narrows the weight to one of its steps. Example: a bar of 4
            // at step 3, then a bar of 2 at step 2, gives 0.5 + 0.25*1/2 = 0.625. A step count of
            // 0 counts as 1, so the division stays defined.
            value += weight * Math.max(0, Math.min(steps, bar.getStep()) - 1) / (float) steps;
            weight /= (float) steps;

            String message = bar.getMessage();
            // Only the last bar the iterator returns sets the text; a null or empty message leaves
            // just its title.
            status = message != null && !message.isEmpty() ? bar.getTitle() + " - " + message : bar.getTitle();
        }

        progress[0] = value;
        return status == null ? "Starting Minecraft" : status;
    }

    private static void setGL() {
        // Taken before the context is made current and held until clearGL, so the calling thread
        // cannot take the display context while this thread has it.
        LOCK.lock();
        try {
            Display.getDrawable().makeCurrent();
        } catch (LWJGLException exception) {
            throw new RuntimeException(exception);
        }

        GL11.glClearColor(0.03f, 0.027f, 0.05f, 1.0f);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }

    private static void clearGL() {
        Minecraft mc = Minecraft.func_71410_x();
        mc.field_71443_c = Display.getWidth();
        mc.field_71440_d = Display.getHeight();
        mc.func_71370_a(mc.field_71443_c, mc.field_71440_d);
        // Replaces the splash settings from setGL with a white clear colour, depth testing and
        // alpha testing before the context is given up.
        GL11.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_LEQUAL);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glAlphaFunc(GL11.GL_GREATER, 0.1f);
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

        try {
            Display.getDrawable().releaseContext();
        } catch (LWJGLException exception) {
            throw new RuntimeException(exception);
        } finally {
            // Unlock runs in finally, so a failing release still frees a waiting pause or the next
            // setGL.
            LOCK.unlock();
        }
    }

    private static final class GlCanvas implements SplashRenderer.Canvas {

        @Override
        public Object upload(BufferedImage image) {
            int width = image.getWidth();
            int height = image.getHeight();
            // getRGB gives one packed ARGB int per pixel, row by row.
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            ByteBuffer buffer = BufferUtils.createByteBuffer(width * height * 4);

            for (int pixel : pixels) {
                // Repacks ARGB as R, G, B, A bytes: 0x80FF2000 becomes FF 20 00 80. Each byte cast
                // keeps only the low 8 bits of its shift.
                buffer.put((byte) (pixel >> 16))
                        .put((byte) (pixel >> 8))
                        .put((byte) pixel)
                        .put((byte) (pixel >>> 24));
            }
            // flip sets the limit to the bytes written and the position to 0, so glTexImage2D
            // reads the whole image.
            buffer.flip();

            int texture = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            // Rows are width*4 bytes, always a multiple of 4, so no row padding is expected.
            GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, width, height, 0, GL11.GL_RGBA,
                    GL11.GL_UNSIGNED_BYTE, buffer);
            // The texture id is returned boxed as an Integer; delete and image cast it back, so
            // they accept only values from upload.
            return texture;
        }

        @Override
        public void delete(Object texture) {
            GL11.glDeleteTextures((Integer) texture);
        }

        @Override
        public void image(Object texture, float x, float y, float width, float height, float u0, float v0,
                float u1, float v1, int rgba) {
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, (Integer) texture);
            color(rgba);
            // Corners run top-left, bottom-left, bottom-right, top-right, with (u0,v0) at (x,y)
            // and (u1,v1) at the opposite corner.
            GL11.glBegin(GL11.GL_QUADS);
            GL11.glTexCoord2f(u0, v0);
            GL11.glVertex2f(x, y);
            GL11.glTexCoord2f(u0, v1);
            GL11.glVertex2f(x, y + height);
            GL11.glTexCoord2f(u1, v1);
            GL11.glVertex2f(x + width, y + height);
            GL11.glTexCoord2f(u1, v0);
            GL11.glVertex2f(x + width, y);
            GL11.glEnd();
        }

        @Override
        public void gradient(float x, float y, float width, float height, int top, int bottom) {
            // Texturing is turned off so a texture left bound by image does not apply; smooth
            // shading blends the top colour into the bottom one down the quad.
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glShadeModel(GL11.GL_SMOOTH);
            GL11.glBegin(GL11.GL_QUADS);
            color(top);
            GL11.glVertex2f(x, y);
            color(bottom);
            GL11.glVertex2f(x, y + height);
            GL11.glVertex2f(x + width, y + height);
            color(top);
            GL11.glVertex2f(x + width, y);
            GL11.glEnd();
        }

        private static void color(int rgba) {
            // rgba is packed as ARGB: 0xFF7C5CFF gives red 0x7C, green 0x5C, blue 0xFF and alpha
            // 0xFF.
            GL11.glColor4ub((byte) (rgba >> 16), (byte) (rgba >> 8), (byte) rgba, (byte) (rgba >>> 24));
        }
    }
}
