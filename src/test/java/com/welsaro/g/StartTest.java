/*
 * Checks start-up. The boot splash must be active while mods are constructed and finished by the
 * main menu with no GL error pending. The F3 debug screen must show the brand. The platform,
 * window title, mod version, config file, tick event and mixin merging must all be in place.
 * SplashProbe is built by Forge and records into static volatile fields, which the first test
 * polls from the test thread. Ticks counts events posted on Welsaro's own bus.
 */
package com.welsaro.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiMainMenu;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/** The start: the stand-in game loads the mod through LaunchWrapper and the real Mixin. */
@RunWith(InGame.class)
public class StartTest {

    /** Counts the client's tick events. */
    public static final class Ticks {
        int count;

        @Subscribe
        public void onTick(TickEvent event) {
            count++;
        }
    }

    /** A mod the stand-in Forge constructs along with the client (the test classes carry an mcmod.info). */
    @Mod(modid = "splashprobe")
    public static final class SplashProbe {
        /**
         * Volatile because the client thread writes these fields and the test thread reads them.
         */
        static volatile boolean splashWhileConstructed;
        static volatile Boolean splashAtMainMenu;
        static volatile int glErrorAtMainMenu;

        public SplashProbe() {
            // Samples the splash state during construction, then registers so GUI events reach
            // onScreen.
            splashWhileConstructed = BootSplash.isActive();
            MinecraftForge.EVENT_BUS.register(this);
        }

        @SubscribeEvent
        public void onScreen(GuiScreenEvent.InitGuiEvent.Post event) {
            // Only the first main-menu init is recorded; a non-null splashAtMainMenu makes later
            // inits do nothing. The GL error is read before the splash is queried.
            if (event.gui instanceof GuiMainMenu && splashAtMainMenu == null) {
                glErrorAtMainMenu = GL11.glGetError();
                splashAtMainMenu = BootSplash.isActive();
            }
        }
    }

    @Test
    public void welsaroSplashRunsWhileTheModsLoadAndEndsBeforeTheMainMenu() throws Exception {
        InGame.waitFor(() -> SplashProbe.splashAtMainMenu != null, 30);
        assertTrue(SplashProbe.splashWhileConstructed);
        assertFalse(SplashProbe.splashAtMainMenu);
        // GL11.glGetError returns 0 when no error flag is set.
        assertEquals(0, SplashProbe.glErrorAtMainMenu);
    }

    @Test
    public void theDebugScreenShowsTheClientBrand() throws Exception {
        InGame.world();
        Minecraft mc = Minecraft.func_71410_x();
        FontRenderer font = mc.field_71466_p;
        // Built on the game thread; it swaps in for the client font, so the debug lines are
        // recorded instead of drawn.
        SocialTest.Labels labels = InGame.call(SocialTest.Labels::new);
        Robot robot = new Robot();
        robot.mouseMove(Display.getX() + Display.getWidth() / 2, Display.getY() + Display.getHeight() / 2);
        try {
            // Replacing field_71466_p sends all later text drawing to the recorder.
            InGame.run(() -> mc.field_71466_p = labels);
            robot.keyPress(KeyEvent.VK_F3);
            robot.keyRelease(KeyEvent.VK_F3);
            // Expects the line "Minecraft 1.8.9 (1.8.9/brand)", with Welsaro.brand() in place of
            // brand.
            InGame.waitFor(() -> SocialTest.game(() -> labels.drawn.contains(
                    "Minecraft 1.8.9 (1.8.9/" + Welsaro.brand() + ")")), 10);
        } finally {
            // Puts the real font back and sets field_74330_P to false after the F3 presses.
            InGame.run(() -> {
                mc.field_71466_p = font;
                mc.field_71474_y.field_74330_P = false;
            });
        }
    }

    @Test
    public void clientStartsInTheGameWithEveryMixinApplied() throws Exception {
        assertTrue(Welsaro.platform() instanceof MinecraftPlatform);
        assertEquals("Welsaro Client " + BuildConfig.VERSION + " (1.8.9)", InGame.call(Display::getTitle));
        assertTrue(Loader.instance().getActiveModList().stream() // the mod list's version is the build's too
                .anyMatch(mod -> mod.getModId().equals("welsaro") && mod.getVersion().equals(BuildConfig.VERSION)));
        assertTrue(new File(InGame.DIR, "game/welsaro/config.json").isFile());

        // runTick posts the client's tick event through MixinMinecraft.
        Ticks ticks = new Ticks();
        // Registered only for this check, and unregistered once five ticks have arrived.
        Welsaro.INSTANCE.getEventBus().register(ticks);
        InGame.waitFor(() -> ticks.count >= 5, 10);
        Welsaro.INSTANCE.getEventBus().unregister(ticks);

        String[] targets = {"client.entity.AbstractClientPlayer", "entity.EntityLivingBase",
            "client.entity.EntityPlayerSP", "client.renderer.EntityRenderer", "client.gui.Gui",
            "client.gui.GuiButton", "client.gui.GuiIngame", "client.gui.GuiNewChat",
            "client.gui.GuiPlayerTabOverlay", "server.integrated.IntegratedServer", "client.settings.KeyBinding",
            "client.Minecraft", "client.model.ModelBiped", "client.renderer.entity.Render",
            "client.renderer.entity.RenderManager", "client.renderer.entity.RendererLivingEntity",
            "client.renderer.tileentity.TileEntityRendererDispatcher", "world.World"};
        for (String target : targets) {
            // Loaded and initialised through the test's class loader, so the class inspected is
            // the one the game runs.
            Class<?> type = Class.forName("net.minecraft." + target, true, getClass().getClassLoader());
            // The expected mixin name is "Mixin" plus the simple name; "client.gui.Gui", for
            // example, expects com.welsaro.client.v1_8.mixin.MixinGui.
            String mixin = "com.welsaro.client.v1_8.mixin.Mixin" + type.getSimpleName();
            boolean merged = false;
            for (Method method : type.getDeclaredMethods()) {
                MixinMerged mark = method.getAnnotation(MixinMerged.class);
                // A target passes when any declared method carries a MixinMerged mark naming that
                // mixin.
                merged |= mark != null && mark.mixin().equals(mixin);
            }
            assertTrue(mixin + " applied", merged);
        }
    }
}
