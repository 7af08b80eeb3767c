/*
 * Runs a scripted tour of the client, but only when the WELSARO_SELFTEST environment variable is
 * exactly "1". The constructor queues Runnable steps, and onTick, registered on the mod's event
 * bus, runs one step at a time with a pause between them so each screen renders before its
 * screenshot. Most screens go through screen(), which queues an open step followed by a screenshot
 * step. The world-creation step sets worldWait, which makes onTick stop stepping until the world
 * and player exist, or until the timeout logs failure and calls func_71400_g. The final step logs
 * a pass marker and makes the same call.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Walks every major screen taking screenshots (a dev aid), then exits. */
public final class SelfTest {

    private static final Logger LOGGER = LogManager.getLogger("WelsaroSelfTest");

    private static final int WORLD_TIMEOUT_TICKS = 6000; // 5 minutes

    /**
     * step is the index of the next step to run. wait counts down the ticks before that step runs,
     * starting at 60 so the first one is delayed. worldWait is non-zero only while a world is
     * loading.
     */
    private final List<Runnable> steps = new ArrayList<>();
    private int step = 0;
    private int wait = 60;
    private int worldWait = 0;

    public static void startIfEnabled() {
        if ("1".equals(System.getenv("WELSARO_SELFTEST"))) {
            LOGGER.info("Welsaro self test enabled");
            Welsaro.INSTANCE.getEventBus().register(new SelfTest());
        }
    }

    private SelfTest() {
        Minecraft mc = Minecraft.func_71410_x();
        mc.field_71474_y.field_82881_y = false;

        steps.add(() -> screenshot("welsaro-main-menu"));
        steps.add(SelfTest::smoothTextureCheck);
        steps.add(SelfTest::sampleNotifications);
        steps.add(() -> screenshot("welsaro-notifications"));

        screen("welsaro-mod-menu", ModMenuScreen::mods);
        screen("welsaro-mod-menu-settings", ModMenuScreen::settings);
        screen("welsaro-mod-menu-profiles", ModMenuScreen::profiles);
        screen("welsaro-hud-editor", HudEditorScreen::new);

        // Cosmetics: offline first (the no-connection state), then with the connection requirement off.
        screen("welsaro-cosmetics-offline", CosmeticsScreen::new);
        // The flag is static and never set back within this run, so every later cosmetics screen
        // sees the relaxed requirement.
        steps.add(() -> CosmeticsScreen.requireConnection = false);
        screen("welsaro-cosmetics", CosmeticsScreen::new);

        steps.add(SocialSamples::populate);
        screen("welsaro-social", () -> FriendsScreen.chatWith(SocialSamples.FRIEND_PLAYING));
        screen("welsaro-accounts", AccountsScreen::new);

        steps.add(() -> Welsaro.INSTANCE.getSkinManager().createDemoLibrary());
        // After each step, wait is set to 20, so the next step runs 21 ticks later. An empty step
        // stretches that gap to 42 ticks.
        steps.add(() -> {
            // Idle step to give the previous one time to settle.
        });
        screen("welsaro-skins", () -> new SkinLibraryScreen(true));
        steps.add(FeaturedServers::refresh);
        steps.add(() -> {
            // Idle step to give the refresh time to finish.
        });
        // Preview servers are used only when the refresh produced none.
        steps.add(() -> { if (FeaturedServers.get().isEmpty()) FeaturedServers.populatePreview(); });

        screen("welsaro-servers", DiscoverScreen::new);
        steps.add(ConsoleSamples::populate);
        screen("welsaro-console", ConsoleScreen::new);
        steps.add(() -> {
            // Idle step before the server icons screenshot.
        });
        steps.add(() -> screenshot("welsaro-servers-icons"));

        // Vanilla screens, for comparison.
        steps.add(() -> Welsaro.platform().openVanilla(Platform.VanillaScreen.MULTIPLAYER, null));
        steps.add(() -> screenshot("vanilla-multiplayer"));
        steps.add(() -> Minecraft.func_71410_x().func_147108_a(
                new net.minecraft.client.gui.GuiVideoSettings(null, Minecraft.func_71410_x().field_71474_y)));
        steps.add(() -> screenshot("vanilla-video-settings"));
        steps.add(() -> Minecraft.func_71410_x().func_147108_a(
                new net.minecraft.client.gui.GuiScreenOptionsSounds(null, Minecraft.func_71410_x().field_71474_y)));
        steps.add(() -> screenshot("vanilla-sound-settings"));

        steps.add(() -> {
            Welsaro.platform().openScreen(null);
            mc.func_71371_a("welsaro-selftest", "Welsaro self test",
                    new net.minecraft.world.WorldSettings(1L,
                            net.minecraft.world.WorldSettings.GameType.CREATIVE, false, false, net.minecraft.world.WorldType.field_77138_c));
            // worldWait is set after the world call returns, so waiting starts on the next tick.
            worldWait = WORLD_TIMEOUT_TICKS;
        });
        // onTick waits for the world to actually load.
        steps.add(() -> screenshot("welsaro-in-game"));

        // Time changer: set night before the render so the lighting is visible.
        steps.add(() -> {
            TimeChanger tc = Welsaro.INSTANCE.getModuleManager().get(TimeChanger.class);
            for (Setting s : tc.getSettings()) {
                // The setting is found by its name "Time" and set to the mode "Midnight".
                if (s.getName().equals("Time")) ((ModeSetting) s).set("Midnight");
            }
            tc.setEnabled(true);
        });
        steps.add(() -> { });
        steps.add(() -> screenshot("welsaro-time-changer-night"));
        steps.add(() -> Welsaro.INSTANCE.getModuleManager().get(TimeChanger.class).setEnabled(false));

        steps.add(() -> {
            CosmeticManager cosmetics = Welsaro.INSTANCE.getCosmeticManager();
            for (String id : new String[] {"wings_void", "hat_tophat", "halo_gold"}) {
                Cosmetic owned = cosmetics.getRegistry().get(id);
                // Cosmetics that are unknown or already equipped are skipped, so toggle is only
                // used to put one on.
                if (owned != null && !cosmetics.getSelf().isEquipped(owned)) cosmetics.toggle(owned);
            }
            mc.field_71474_y.field_74320_O = 2; // front view, so the wings show
        });
        steps.add(() -> screenshot("welsaro-cosmetics-front"));
        steps.add(() -> {
            mc.field_71474_y.field_74350_i = 260;
            mc.field_71474_y.field_74352_v = false; // so the FPS actually means something
            // Vsync is off alongside the settings above, so frame timing is not capped by the
            // display.
            org.lwjgl.opengl.Display.setVSyncEnabled(false);
            HudToggle.allHudOn();
        });
        // Measure HUD module overhead: frame timings with every HUD module on, then off,
        // then restore the user's own setup.
        for (int i = 0; i < 5; i++) steps.add(() -> { });
        steps.add(() -> {
            LOGGER.info("WELSARO PERF all HUD mods: {}", Timings.summary());
            HudToggle.allHudOff();
        });
        for (int i = 0; i < 5; i++) steps.add(() -> { });
        steps.add(() -> {
            LOGGER.info("WELSARO PERF no HUD mods: {}", Timings.summary());
            HudToggle.restore();
        });
        steps.add(() -> mc.field_71474_y.field_74320_O = 1);
        steps.add(() -> screenshot("welsaro-cosmetics-back"));

        // Emote: play one on the local player.
        steps.add(() -> {
            mc.field_71474_y.field_74320_O = 2;
            EmoteManager emotes = Welsaro.INSTANCE.getEmoteManager();
            // Uses "flex" when it exists, and otherwise the first emote in the list.
            Emote emote = emotes.get("flex") != null ? emotes.get("flex") : emotes.getEmotes().get(0);
            emotes.playLocal(emote);
        });
        steps.add(() -> screenshot("welsaro-emote"));

        // The big screens again, this time in-game.
        screen("welsaro-mod-menu-in-game", ModMenuScreen::mods);
        screen("welsaro-hud-home", () -> new HudEditorScreen(true));
        screen("welsaro-quickplay", () -> new QuickPlayScreen(Welsaro.INSTANCE.getModuleManager().get(QuickPlay.class)));
        steps.add(SocialSamples::populate);
        screen("welsaro-social-in-game", () -> FriendsScreen.chatWith(SocialSamples.FRIEND_PLAYING));

        steps.add(() -> {
            LOGGER.info("WELSARO SELF TEST PASSED");
            mc.func_71400_g();
        });
    }

    /** Uploads a gradient as a smooth (HD) texture, reloads resources and deletes it again. */
    public static void smoothTextureCheck() {
        // Builds a gradient where red is x (0 to 255), green is y*2 (0 to 254), blue is fixed at
        // 0x80 and alpha is full. For example, pixel (255, 127) is 0xFFFFFE80.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(256, 128, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 128; y++) {
            for (int x = 0; x < 256; x++) {
                image.setRGB(x, y, 0xFF000000 | (x << 16) | (y * 2 << 8) | 0x80);
            }
        }
        TextureHandle texture = Welsaro.platform().uploadSmoothTexture("selftest/hd", image);

        Minecraft.func_71410_x().func_110436_a();
        // The texture is deleted only after the func_110436_a call, so it still exists while that
        // call runs.
        Welsaro.platform().deleteTexture(texture);
        LOGGER.info("HD texture upload ok");
    }

    /** Pushes a few sample notifications of different kinds. */
    public static void sampleNotifications() {
        Notifications notifications = Welsaro.INSTANCE.getNotificationManager();
        notifications.push("Friends", "jeb_ is now online");
        notifications.push("Switched account", "Now playing as Notch", Notice.Kind.OK);
        notifications.push("Welsaro", "You're not connected to Welsaro.", Notice.Kind.ERROR);
    }

    /**
     * Each screen costs two steps, so it renders for 21 ticks before its screenshot.
     */
    private void screen(String name, Supplier<WelsaroScreen> screen) {
        steps.add(() -> Welsaro.platform().openScreen(screen.get()));
        steps.add(() -> screenshot(name));
    }

    private static void screenshot(String name) {
        Minecraft mc = Minecraft.func_71410_x();
        net.minecraft.util.ScreenShotHelper.func_148259_a(mc.field_71412_D, name + ".png",
                mc.field_71443_c, mc.field_71440_d, mc.func_147110_a());
        LOGGER.info("Screenshot {}", name);
    }

    @Subscribe
    public void onTick(TickEvent event) {
        Minecraft mc = Minecraft.func_71410_x();

        if (worldWait > 0) {
            if (mc.field_71441_e != null && mc.field_71439_g != null && !(mc.field_71462_r instanceof net.minecraft.client.gui.GuiDownloadTerrain)) {
                // Waiting for the player to be spawned, not just for the dirt screen to close.
                LOGGER.info("World loaded");
                // After the world loads, the open screen is closed and the next step waits 100
                // ticks instead of the usual 20.
                mc.func_147108_a(null);
                worldWait = 0;
                wait = 100;
                return;
            }
            // worldWait only counts down on ticks when the world is not ready. At 6000 ticks and
            // 20 ticks a second, that is the five-minute limit.
            if (--worldWait == 0) {
                LOGGER.error("WELSARO SELF TEST FAILED: the world did not load in time");
                mc.func_71400_g();
            }
            return;
        }

        // Every tick returns here until the wait runs out, so steps never run back to back.
        if (wait > 0) {
            wait--;
            return;
        }
        // Once every step has run, further ticks do nothing.
        if (step < steps.size()) {
            steps.get(step++).run();
            wait = 20;
        }
    }
}
