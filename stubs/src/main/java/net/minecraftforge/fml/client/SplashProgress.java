// Stand-in for Forge 1.8.9: FML's loading screen, started before the mods are constructed and
// finished before the main menu. Forge draws it on a thread of its own; this one only clears the
// window once when it starts.
package net.minecraftforge.fml.client;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

public class SplashProgress {
    public static void start() {
        GL11.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        Display.update();
    }

    /** Hands the display to the main thread until resume(); this screen has no thread to stop. */
    public static void pause() {
    }

    public static void resume() {
    }

    public static void finish() {
    }
}
