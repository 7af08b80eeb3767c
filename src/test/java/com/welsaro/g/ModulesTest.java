/*
 * Exercises the feature modules inside a running world. setUp records every module's enabled state
 * and settings. tearDown writes them back, removes the entities the test spawned and returns the
 * player to the origin, so tests may change modules freely. Input comes from java.awt.Robot once
 * focus has given the window focus. Effects are read from game fields, from private members
 * through reflection, or from screenshots checked with has at points found with project.
 */
package com.welsaro.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityOtherPlayerMP;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.GuiNewChat;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.client.renderer.entity.RendererLivingEntity;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.projectile.EntityArrow;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.scoreboard.ScoreObjective;
import net.minecraft.scoreboard.Scoreboard;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.BlockPos;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ScreenShotHelper;
import net.minecraft.world.World;
import net.minecraft.world.WorldSettings;
import net.minecraft.world.storage.WorldInfo;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

/**
 * The feature modules in a world of the stand-in game: switched on, each shows its effect on input
 * made here (keys and mouse through java.awt.Robot; entities, scores and chat lines in the world),
 * seen in the state the game reads or in a screenshot; switched off, the game is as before.
 */
@RunWith(InGame.class)
public class ModulesTest {

    static final Minecraft mc = Minecraft.func_71410_x();
    /**
     * Each setting's JSON before the test, written back by tearDown through fromJson.
     */
    private final Map<Setting, JsonElement> settings = new HashMap<>();
    /**
     * Each module's enabled state before the test, set again for every module in tearDown.
     */
    private final Map<Module, Boolean> states = new HashMap<>();
    /**
     * Entities added by spawn, removed from the world's lists in tearDown.
     */
    private final List<Entity> spawned = new ArrayList<>();
    private Robot robot;

    @Before
    public void setUp() throws Exception {
        InGame.world();
        for (Module module : Welsaro.INSTANCE.getModuleManager().getModules()) {
            states.put(module, module.isEnabled());
            for (Setting setting : module.getSettings()) settings.put(setting, setting.toJson());
        }
        robot = new Robot();
        // Puts the pointer at the window centre in screen pixels, so that later moves are measured
        // from there.
        robot.mouseMove(Display.getX() + mc.field_71443_c / 2, Display.getY() + mc.field_71440_d / 2);
        InGame.ticks(1);
        focus(true);
        InGame.run(ModulesTest::stand);
    }

    /** The player at the world's origin, facing +z, in first person. */
    static void stand() {
        EntityPlayerSP player = mc.field_71439_g;
        player.func_70107_b(0, 64, 0);
        // Each angle field and its paired field are zeroed together, so a partial-tick blend
        // between them also reads zero.
        player.field_70177_z = player.field_70126_B = player.field_70125_A = player.field_70127_C = 0;
        mc.field_71474_y.field_74320_O = 0;
    }

    @After
    public void tearDown() throws Exception {
        InGame.run(() -> {
            // Spawned entities are removed from both world lists they were added to, and the block
            // entity list is cleared whole.
            mc.field_71441_e.field_72996_f.removeAll(spawned);
            mc.field_71441_e.field_73010_i.removeAll(spawned);
            mc.field_71441_e.field_147482_g.clear();
            // Restores every recorded enabled state and setting, undoing whatever the test
            // switched.
            states.forEach(Module::setEnabled);
            settings.forEach(Setting::fromJson);
            stand();
        });
        focus(false);
    }

    /** Xvfb has no window manager to give the window focus (and the mouse), so it is given here. */
    static void focus(boolean on) throws Exception {
        // The window's private focus flag is set through reflection, and then the game is told to
        // take or give up the mouse to match.
        Field impl = field(Display.class, "display_impl");
        Field focused = field(impl.get(null).getClass(), "focused");
        InGame.call(() -> {
            focused.setBoolean(impl.get(null), on);
            if (on) mc.func_71381_h(); else mc.func_71364_i();
            return null;
        });
    }

    /**
     * Finds a declared field and makes it accessible; if the name is absent it throws, which fails
     * the test at once.
     */
    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static <T extends Module> T module(Class<T> type) {
        return Welsaro.INSTANCE.getModuleManager().get(type);
    }

    /** Sets a module setting as the config would. */
    static void set(Module module, String name, Object value) {
        // Every setting with this name gets the value, converted to JSON by Gson and read through
        // fromJson. A name that matches nothing changes nothing and raises no error.
        for (Setting setting : module.getSettings()) if (setting.getName().equals(name)) setting.fromJson(new Gson().toJsonTree(value));
    }

    static void enable(boolean on, Module... modules) throws Exception {
        InGame.run(() -> { for (Module m : modules) m.setEnabled(on); });
    }

    <T extends Entity> T spawn(T entity, double x, double y, double z) throws Exception {
        // The entity is placed and added to the world in one game call, then recorded for removal
        // in tearDown.
        InGame.run(() -> {
            entity.func_70107_b(x, y, z);
            mc.field_71441_e.func_72838_d(entity);
        });
        spawned.add(entity);
        return entity;
    }

    void move(int x, int y) throws InterruptedException {
        robot.mouseMove(x, y);
        // A short pause lets the game read the new pointer position before the next move.
        Thread.sleep(20);
    }

    /** A screenshot of the frame, a few frames on. */
    static BufferedImage shot(String name) throws Exception {
        // Four ticks first, so the frame shows the latest state. The file is then read back from
        // the screenshots folder under the given name.
        InGame.ticks(4);
        InGame.run(() -> ScreenShotHelper.func_148259_a(mc.field_71412_D, name + ".png", 0, 0, mc.func_147110_a()));
        return ImageIO.read(new File(mc.field_71412_D, "screenshots/" + name + ".png"));
    }

    /** Whether a pixel within r GUI pixels of the GUI point has about this colour. */
    static boolean has(BufferedImage image, float guiX, float guiY, int rgb, int r) {
        // Scans a square of side 2r GUI pixels, scaled to screen pixels. A pixel matches when each
        // of its colour channels is within 40, so 0x905A20 matches 0x8C5926 (differences 4, 1 and
        // 6).
        int scale = new ScaledResolution(mc).func_78325_e();
        for (int y = (int) ((guiY - r) * scale); y <= (guiY + r) * scale; y++) {
            for (int x = (int) ((guiX - r) * scale); x <= (guiX + r) * scale; x++) {
                int p = image.getRGB(x, y), near = 0;
                // Compares blue, green and red in turn; alpha is ignored.
                for (int shift = 0; shift < 24; shift += 8) near += Math.abs((p >> shift & 255) - (rgb >> shift & 255)) < 40 ? 1 : 0;
                if (near == 3) return true;
            }
        }
        return false;
    }

    static CameraView.ScreenPoint project(double x, double y, double z) {
        return Welsaro.platform().worldRenderView(0).project(x, y, z);
    }

    /** Records what MixinGuiIngame hands the Scoreboard module; stands in for it during one test. */
    public static final class SeenScoreboard extends ScoreboardModule {
        /**
         * The last snapshot handed to render. It stays null while the module is off.
         */
        SidebarSnapshot board;

        @Override
        public void render(SidebarSnapshot board, int scaledW, int scaledH) {
            this.board = board;
            // Still draws through the real module, so the screenshot shows the result.
            super.render(board, scaledW, scaledH);
        }
    }

    /**
     * Checks that the client's Scoreboard module gets the sidebar only while enabled, with the
     * title, team prefix and top 15 scores, and without hidden entries.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void scoreboardShowsTheHighest15VisibleEntries() throws Exception {
        // The manager's private map from class to module, so the recorder can take the real
        // Scoreboard module's place for this test. put returns the real module, which is restored
        // in finally.
        Map<Class<?>, Module> modules = (Map<Class<?>, Module>) field(ModuleManager.class, "modules").get(Welsaro.INSTANCE.getModuleManager());
        SeenScoreboard seen = new SeenScoreboard();
        Module real = modules.put(ScoreboardModule.class, seen);
        Scoreboard scoreboard = mc.field_71441_e.func_96441_U();
        try {
            InGame.run(() -> {
                ScoreObjective objective = scoreboard.func_96535_a("test");
                objective.func_96681_a("\u00a7eWelsaro");
                // Seventeen entries, p1 to p17, score 10 to 170, plus #hidden at 1000, which must
                // not appear despite its top score. The top 15 are p17 down to p3.
                for (int i = 1; i <= 17; i++) scoreboard.func_96529_a("p" + i, objective).func_96647_c(i * 10);
                scoreboard.func_96529_a("#hidden", objective).func_96647_c(1000);
                // p17 joins a team with a colour prefix, so its name and its points come back with
                // that prefix.
                scoreboard.func_96527_f("red").func_96666_b("\u00a7c");
                scoreboard.func_151392_a("p17", "red");
                // Slot 1 shows the objective on the sidebar.
                scoreboard.func_96530_a(1, objective);
            });
            InGame.ticks(3);
            // With the module still off, nothing is recorded.
            assertNull("off: vanilla draws the sidebar", seen.board);
            enable(true, seen);
            InGame.waitFor(() -> seen.board != null, 10);
            List<SidebarSnapshot.Line> lines = seen.board.getLines();
            assertEquals("\u00a7eWelsaro", seen.board.getTitle());
            assertEquals(15, lines.size());
            assertEquals("\u00a7cp17", lines.get(0).getName());
            assertEquals("\u00a7c170", lines.get(0).getPoints());
            assertEquals("p3", lines.get(14).getName());
            shot("modules-scoreboard");
        } finally {
            InGame.run(() -> {
                seen.setEnabled(false);
                modules.put(ScoreboardModule.class, real);
                // Empties the sidebar slot so that later tests draw no board.
                scoreboard.func_96530_a(1, null);
            });
        }
    }

    /** The world view's field of view, as EntityRenderer asks for it. */
    static float fov() throws Exception {
        // Calls the renderer's private field-of-view method by reflection, with arguments 0 and
        // true.
        Method fov = EntityRenderer.class.getDeclaredMethod("func_78481_a", float.class, boolean.class);
        fov.setAccessible(true);
        return InGame.call(() -> (Float) fov.invoke(mc.field_71460_t, 0F, true));
    }

    /** The modelview after setting up the camera, half a tick on. */
    static float[] camera() {
        // Runs the camera setup with 0.5 and 2 and then reads the resulting modelview matrix from
        // OpenGL. The GL calls need the game's context, so callers wrap this in InGame.call.
        mc.field_71460_t.func_78479_a(0.5F, 2);
        FloatBuffer matrix = BufferUtils.createFloatBuffer(16);
        GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, matrix);
        float[] out = new float[16];
        matrix.get(out);
        return out;
    }

    /**
     * Uses the Robot to press keys and move the mouse, then checks zoom, freelook, hurt-cam
     * removal, the click delay and look vector, and the player's own nametag.
     */
    @Test
    public void zoomFreelookHurtCamClickFixesAndNametag() throws Exception {
        EntityPlayerSP player = mc.field_71439_g;
        // Zoom: the Zoom key (C) held divides the FOV by 4 with the cinematic camera, until released or switched off.
        Zoom zoom = module(Zoom.class);
        enable(true, zoom);
        robot.keyPress(KeyEvent.VK_C);
        InGame.ticks(2);
        // 70 divided by 4 gives 17.5, read two ticks after the key went down.
        assertEquals(17.5F, fov(), 0.001F);
        assertTrue(mc.field_71474_y.field_74326_T);
        // Switching the module off while C is still held must end both the zoom and the cinematic
        // camera at once.
        enable(false, zoom);
        assertFalse(mc.field_71474_y.field_74326_T);
        assertEquals(70F, fov(), 0.001F);
        // Re-enabled with C still held, then released: the FOV is back to 70, so the release ends
        // the zoom even after a re-enable.
        enable(true, zoom);
        robot.keyRelease(KeyEvent.VK_C);
        InGame.ticks(2);
        assertEquals(70F, fov(), 0.001F);
        assertFalse(mc.field_71474_y.field_74326_T);

        // Freelook: while F is held the mouse turns the camera (third person), not the player.
        enable(true, module(Freelook.class), module(Waypoints.class));
        // The window centre in screen pixels, where setUp put the pointer.
        int cx = Display.getX() + mc.field_71443_c / 2, cy = Display.getY() + mc.field_71440_d / 2;
        robot.keyPress(KeyEvent.VK_F);
        InGame.ticks(3);
        assertEquals(1, mc.field_71474_y.field_74320_O);
        // Ten steps of 20 px to the right, 200 px in all, with a pause after each.
        for (int i = 1; i <= 10; i++) move(cx + 20 * i, cy);
        InGame.ticks(3);
        // The player's own yaw stays at 0; only the freelook camera yaw grows.
        assertEquals(0F, player.field_70177_z, 0.001F);
        assertTrue(Freelook.cameraYaw() > 10F);
        // A point 20 blocks straight ahead of the player. Once the camera has turned, this point
        // no longer projects to the screen centre.
        CameraView.ScreenPoint ahead = InGame.call(() -> project(0, 65.6, 20));
        assertTrue("the camera turned", Math.abs(ahead.x - new ScaledResolution(mc).func_78326_a() / 2f) > 10);
        robot.keyRelease(KeyEvent.VK_F);
        InGame.ticks(3);
        assertEquals(0, mc.field_71474_y.field_74320_O);
        // Back to the centre in steps of 20 px. With freelook released, this movement turns the
        // player instead.
        for (int i = 9; i >= 0; i--) move(cx + 20 * i, cy);
        InGame.ticks(3);
        assertTrue("released, the mouse turns the player", player.field_70177_z < -10F);

        // No hurt cam: /effect instant_damage tilts the camera only while the module is off.
        float[][] views = InGame.call(() -> {
            // All three matrices are taken in one game call, around the damage command and the
            // module switch.
            float[] still = camera();
            player.func_71165_d("/effect @p instant_damage");
            float[] tilted = camera();
            module(NoHurtCam.class).setEnabled(true);
            return new float[][] {still, tilted, camera()};
        });
        // Element 1 of the matrix changes once the damage tilt applies, and equals the still view
        // again with the module on.
        assertNotEquals(views[0][1], views[1][1], 0.01F);
        assertEquals(views[0][1], views[2][1], 0.0001F);

        // 1.8 fixes: a missed click in survival (mouse held) leaves no 10-tick delay, and the look
        // vector is the current rotation rather than one blended with the last tick's.
        InputFixes fixes = module(InputFixes.class);
        // The game's private delay field, read while the button is held; 0 means no delay was set.
        Field delay = field(Minecraft.class, "field_71429_W");
        PlayerControllerMP controller = mc.field_71442_b;
        // A survival controller, since the missed-click delay applies in survival. The original
        // controller is put back in finally.
        mc.field_71442_b = new PlayerControllerMP(WorldSettings.GameType.SURVIVAL);
        try {
            for (boolean on : new boolean[] {true, false}) {
                enable(on, fixes);
                robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                InGame.ticks(3);
                int left = delay.getInt(mc);
                robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
                // With the module on the delay is 0; with it off, it is not.
                assertEquals(on, left == 0);
                InGame.ticks(2);
            }
        } finally {
            mc.field_71442_b = controller;
        }
        for (boolean on : new boolean[] {true, false}) {
            enable(on, fixes);
            double x = InGame.call(() -> {
                // With field_70126_B at 0 and field_70177_z at 90, a look vector blended at 0.5
                // uses 45 degrees, so x = -sin 45 = -sqrt(0.5). The current rotation alone gives x
                // = -sin 90 = -1.
                player.field_70126_B = 0;
                player.field_70177_z = 90;
                return player.func_70676_i(0.5F).field_72450_a;
            });
            assertEquals(on ? -1.0 : -Math.sqrt(0.5), x, 0.001);
        }

        // Own nametag: shown in third person only, with the module on.
        Method canRender = RendererLivingEntity.class.getDeclaredMethod("func_110813_b", EntityLivingBase.class);
        canRender.setAccessible(true);
        Object renderer = mc.func_175598_ae().func_78713_a(player);
        // The module is on for views 0 and 1 and off for 2 and 3, while view % 2 alternates first
        // and third person. Only view 1, with the module on and in third person, renders the
        // nametag.
        for (int view = 0; view < 4; view++) {
            enable(view < 2, module(OwnNametag.class));
            mc.field_71474_y.field_74320_O = view % 2;
            InGame.ticks(1);
            assertEquals(view == 1, InGame.call(() -> canRender.invoke(renderer, player)));
        }
        // Back to first person for the tests that follow.
        mc.field_71474_y.field_74320_O = 0;
    }

    /**
     * Checks client-only weather and time, distance culling of players and block entities, the
     * particle cap, and that borderless fullscreen does nothing here.
     */
    @Test
    public void weatherTimeCullingAndBorderless() throws Exception {
        World world = mc.field_71441_e;
        // A separate world with its own info, used to show that the modules change only the client
        // world's readings.
        World server = new World(new WorldInfo(null, "server"), false) { };
        // Weather: rain and thunder just for this client; the server's world keeps its weather.
        WeatherChanger weather = module(WeatherChanger.class);
        enable(true, weather);
        for (String mode : new String[] {"Clear", "Rain", "Thunder"}) {
            set(weather, "Weather", mode);
            // Clear gives rain 0, Rain gives rain 1 with no thunder, and Thunder gives both 1. The
            // other world reads 0 throughout.
            assertEquals(mode.equals("Clear") ? 0F : 1F, world.func_72867_j(0), 0F);
            assertEquals(mode.equals("Thunder") ? 1F : 0F, world.func_72819_i(0), 0F);
            assertEquals(0F, server.func_72867_j(0), 0F);
        }
        enable(false, weather);
        assertEquals(0F, world.func_72867_j(0), 0F);

        // Time changer: night on the same day (moon phase) for the client only; a dark sky.
        TimeChanger time = module(TimeChanger.class);
        set(time, "Time", "Night");
        // The client world is set to day 3 plus 1000 ticks and the other world to day 3 plus
        // 14500. With Night set, the client's sky angle must equal the other world's.
        InGame.run(() -> world.func_72912_H().func_76068_b(3 * 24000L + 1000));
        server.func_72912_H().func_76068_b(3 * 24000L + 14500);
        enable(true, time);
        assertEquals(server.func_72826_c(0), world.func_72826_c(0), 0.0001F);
        // Day 3 gives moon phase 3, so the day is kept while the hour changes.
        assertEquals(3, world.func_72853_d());
        // A blue channel below 60 in a corner pixel means a dark sky in the frame.
        assertTrue((shot("modules-time-night").getRGB(5, 5) & 255) < 60);
        enable(false, time);
        // With the module off, the client's own time of 1000 shows again, so the angles differ.
        assertNotEquals(server.func_72826_c(0), world.func_72826_c(0), 0.01F);

        // Culling: a player 20 blocks away is hidden past the player distance (not the entity one),
        // and a block entity past the block entity distance; never the local player.
        Performance culling = module(Performance.class);
        enable(true, culling, module(Waypoints.class));
        // A player 20 blocks ahead, which is past 16 for both distances once they are set.
        EntityOtherPlayerMP far = spawn(new EntityOtherPlayerMP(world, new GameProfile(UUID.randomUUID(), "Far")), 0, 64, 20);
        // A block entity 30 blocks away, at (-1, 64, 30).
        InGame.run(() -> world.field_147482_g.add(new TileEntity() {
            { field_174879_c = new BlockPos(-1, 64, 30); }
        }));
        // A camera that accepts every box, so only the distance rules decide the render checks.
        ICamera all = box -> true;
        set(culling, "Entity Render Distance", 16);
        // An entity distance of 16 alone does not hide the player at 20, because players use their
        // own distance.
        assertTrue(InGame.call(() -> mc.func_175598_ae().func_178635_a(far, all, 0, 64, 0)));
        // Taken before the block entity distance is set, so the block entity still shows.
        BufferedImage shown = shot("modules-culling-off");
        set(culling, "Player Render Distance", 16);
        set(culling, "Block Entity Distance", 16);
        assertFalse(InGame.call(() -> mc.func_175598_ae().func_178635_a(far, all, 0, 64, 0)));
        // The local player, checked from 30 blocks away, still renders.
        assertTrue(InGame.call(() -> mc.func_175598_ae().func_178635_a(mc.field_71439_g, all, 0, 64, -30)));
        // The block entity's front face, where the projection places it, is drawn only while near enough.
        CameraView.ScreenPoint block = InGame.call(() -> project(-0.5, 64.4, 30.07));
        // The block entity's colour must appear at its projected face before the limit is set and
        // be gone after.
        assertTrue(has(shown, block.x, block.y, 0x8C5926, 1) && !has(shot("modules-culling-on"), block.x, block.y, 0x8C5926, 1));
        enable(false, culling);
        assertTrue(InGame.call(() -> mc.func_175598_ae().func_178635_a(far, all, 0, 64, 0)));

        // Max Particles: /particle with a count of 2000 leaves 100 with the module on, all with it off.
        set(culling, "Max Particles", 100);
        // The module runs on first, then off. Each run clears the particles before spawning 2000.
        for (boolean on : new boolean[] {true, false}) {
            enable(on, culling);
            assertEquals(on ? "100" : "2000", InGame.call(() -> {
                mc.field_71452_i.func_78870_a(world);
                mc.field_71439_g.func_71165_d("/particle reddust 0 65 5 1 1 1 0 2000");
                // The particle count comes back as text, so the expected value is a string.
                return mc.field_71452_i.func_78869_b();
            }));
        }

        // Borderless fullscreen acts only on Windows: here the module is inert.
        enable(true, module(BorderlessFullscreen.class));
        InGame.ticks(2);
        // After two ticks neither flag is set and the game is not in fullscreen.
        assertFalse(BorderlessWindow.isEnabled() || BorderlessWindow.isActive() || mc.func_71372_G());
    }

    /**
     * Checks that tracers, item markers, waypoints, projectile trails, the compass and breadcrumbs
     * draw their colours where their targets project, and draw nothing there once switched off.
     */
    @Test
    public void projectionModulesDrawAtTheirEntities() throws Exception {
        // Notifications of the tests before would cover the marks.
        InGame.waitFor(Welsaro.INSTANCE.getNotificationManager()::isEmpty, 30);
        Waypoints waypoints = module(Waypoints.class);
        Tracers tracers = module(Tracers.class);
        ItemMarkers items = module(ItemMarkers.class);
        ProjectileTrail trails = module(ProjectileTrail.class);
        Compass compass = module(Compass.class);
        Module[] all = {waypoints, tracers, items, trails, compass};
        set(tracers, "Colour", 0xFFFF00FF);
        set(items, "Colour", 0xFF00FFFF);
        set(trails, "Colour", 0xFF00FF00);
        set(trails, "Fade Tail", false);
        World world = mc.field_71441_e;
        spawn(new EntityOtherPlayerMP(world, new GameProfile(UUID.randomUUID(), "Alice")), 4, 64, 12);
        spawn(new EntityItem(world), -2, 64, 6);
        EntityArrow arrow = spawn(new EntityArrow(world), -6, 67, 14);
        // Sent along +x, so it flies and leaves a trail.
        arrow.field_70159_w = 0.5;
        enable(true, all);
        CameraView view = Welsaro.platform().worldRenderView(0);
        // A waypoint in the current world and dimension, removed in finally.
        Waypoints.Waypoint home = waypoints.add("Home", view.worldKey(), view.dimensionKey(), 0.5, 64, 15.5, 0xFFFFFF00);
        try {
            InGame.ticks(3);
            // The arrow's position three ticks in, a point the trail must still cover after eight
            // more ticks, because fading is turned off.
            double[] flown = InGame.call(() -> new double[] {arrow.field_70165_t, arrow.field_70163_u, arrow.field_70161_v});
            InGame.ticks(8);
            BufferedImage on = shot("modules-projection-on");
            // Projected while the modules are still on, from the same view the screenshot was
            // taken in.
            CameraView.ScreenPoint alice = project(4, 65, 12), item = project(-2, 64.25, 6), mark = project(0.5, 65, 15.5);
            CameraView.ScreenPoint trail = project(flown[0], flown[1], flown[2]);
            // The screen centre in GUI pixels. The tracer is checked 70% of the way from here to
            // the player, so a centre of (213, 120) and a player at (313, 120) give (283, 120).
            float cx = view.width() / 2f, cy = view.height() / 2f;
            // The compass strip's corner; the waypoint's mark on it is checked at an offset of
            // (87.5, 13).
            int strip = compass.getX(view.width()), stripY = compass.getY(view.height());
            enable(false, all);
            BufferedImage off = shot("modules-projection-off");
            // Tracer, item marker, waypoint marker, trail, and the waypoint on the compass.
            float[][] points = {{cx + (alice.x - cx) * 0.7f, cy + (alice.y - cy) * 0.7f, 0xFF00FF}, {item.x, item.y, 0x00FFFF},
                {mark.x + 2, mark.y, 0xFFFF00}, {trail.x, trail.y, 0x00FF00}, {strip + 87.5f, stripY + 13, 0xFFFF00}};
            // Each point must show its colour with the modules on and lack it with them off.
            for (float[] p : points) {
                assertTrue("drawn at " + p[0] + "," + p[1], has(on, p[0], p[1], (int) p[2], 1));
                assertFalse(has(off, p[0], p[1], (int) p[2], 1));
            }
        } finally {
            waypoints.remove(home.id());
        }

        // Breadcrumbs: the path walked shows on the ground.
        enable(true, module(Breadcrumbs.class));
        // Walks from z 6 to z 0, one block per step with two ticks each, laying the crumbs.
        for (int z = 6; z >= 0; z--) {
            int step = z;
            InGame.run(() -> mc.field_71439_g.func_70107_b(0, 64, step));
            InGame.ticks(2);
        }
        // Both pitch fields are set to 50 so the view looks down at the ground where the crumbs
        // lie.
        InGame.run(() -> mc.field_71439_g.field_70125_A = mc.field_71439_g.field_70127_C = 50);
        CameraView.ScreenPoint crumb = InGame.call(() -> project(0, 64.05, 3.25));
        // The crumb colour at z 3.25, on the walked path, just above the ground.
        assertTrue(has(shot("modules-breadcrumbs"), crumb.x, crumb.y, 0x7C5CFF, 1));
        enable(false, module(Breadcrumbs.class));
        assertFalse(has(shot("modules-breadcrumbs-off"), crumb.x, crumb.y, 0x7C5CFF, 1));
    }

    /**
     * Checks that Armor Status draws the helmet's durability at its place, and that dragging it in
     * the HUD editor moves it by the distance dragged.
     */
    @Test
    public void hudModulesAtTheirPlaceAndInTheEditor() throws Exception {
        ArmorStatus armor = module(ArmorStatus.class);
        // Puts a helmet in armour slot 3; it is taken out again in finally.
        InGame.run(() -> mc.field_71439_g.field_71071_by.field_70460_b[3] = new ItemStack(Items.field_151161_ac));
        // The relative X before the drag, restored in finally.
        float oldX = armor.getRelativeX();
        HudEditorScreen editor = new HudEditorScreen(false);
        try {
            ScaledResolution size = new ScaledResolution(mc);
            // The GUI scale and the module's pixel position at this resolution.
            int scale = size.func_78325_e(), x = armor.getX(size.func_78326_a()), y = armor.getY(size.func_78328_b());
            enable(true, armor);
            // Green durability text must appear within 4 GUI px of (x + 28, y + 8).
            assertTrue("durability of the helmet", has(shot("modules-armor"), x + 28, y + 8, 0x55FF55, 4));
            enable(false, armor);
            assertFalse(has(shot("modules-armor-off"), x + 28, y + 8, 0x55FF55, 4));

            // The HUD editor shows the enabled HUD modules (voice chat as a preview); the mouse drags them.
            enable(true, armor, module(VoiceHud.class));
            InGame.run(() -> Welsaro.platform().openScreen(editor));
            // Eleven pointer moves of 4 GUI px to the left, scaled to screen pixels. The button
            // goes down after the first move, so the drag covers ten steps, 40 px, and the module
            // ends 40 px further left.
            for (int i = 0; i <= 10; i++) {
                move(Display.getX() + (x + 4 - 4 * i) * scale, Display.getY() + (y + 4) * scale);
                InGame.ticks(1);
                if (i == 0) robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            }
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            InGame.ticks(2);
            assertEquals(x - 40, armor.getX(size.func_78326_a()));
        } finally {
            InGame.run(() -> {
                // Closes the editor, puts the position back and takes the helmet off, even when an
                // assertion failed.
                Welsaro.platform().closeScreen(editor);
                armor.setRelativePosition(oldX, armor.getRelativeY());
                mc.field_71439_g.field_71071_by.field_70460_b[3] = null;
            });
        }
    }

    /** A chat line from the server, as the host hands it to Forge's handlers (ForgeEvents among them). */
    static ClientChatReceivedEvent post(String line) {
        // Type 0 is an ordinary chat line. The event is returned so callers can see whether a
        // handler cancelled or rewrote it.
        ClientChatReceivedEvent event = new ClientChatReceivedEvent((byte) 0, new ChatComponentText(line));
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    static ClientChatReceivedEvent chat(String line) throws Exception {
        // Posts the line on the game's side and returns the same event.
        return InGame.call(() -> post(line));
    }

    /** Whether a notice with this text is waiting or showing. */
    static boolean noticed(String text) throws Exception {
        // Reads the notification manager's private list of notices, and each notice's private
        // text, through reflection.
        for (Object notice : (List<?>) field(Notifications.class, "notices").get(Welsaro.INSTANCE.getNotificationManager())) {
            if (text.equals(field(Notice.class, "text").get(notice))) return true;
        }
        return false;
    }

    /**
     * Checks mention pings with their 1.5 s gap, chat timestamps, hiding lobby join lines only on
     * Hypixel, and that a screenshot gives a notice and no chat line.
     */
    @Test
    public void chatMentionsTweaksAndScreenshotNotice() throws Exception {
        ChatMentions mentions = module(ChatMentions.class);
        ChatTweaks tweaks = module(ChatTweaks.class);
        enable(true, tweaks, module(HypixelFeatures.class));
        // A player saying our name pings (click and notice) while on; not our own lines, other
        // words, or lines within 1.5 s of the last ping.
        enable(false, mentions);
        // Sent while mentions are off, so it must not produce a notice later.
        chat("<Alice> Tester, off?");
        enable(true, mentions);
        // The player's own line, which mentions the name but must not ping.
        chat("<Tester> I am Tester");
        // A line from the server, as /tellraw puts it in the chat.
        InGame.run(() -> Welsaro.platform().sendChat("/tellraw @a {\"text\":\"<Alice> hey Tester, look\"}"));
        // Arrives within 1.5 s of the ping above, so it is ignored.
        chat("<Alice> Tester again");
        assertTrue(noticed("<Alice> hey Tester, look"));
        assertFalse(noticed("<Alice> Tester, off?") || noticed("<Alice> Tester again") || noticed("<Tester> I am Tester"));
        // 1.6 s is past the 1.5 s gap, so the next mention may ping again.
        Thread.sleep(1600);
        // This line has the name only inside a longer word, so it gives no ping. The line after
        // matches in another case and in the rank-prefixed format.
        chat("<Alice> the testers agree");
        chat("[MVP+] Alice: tester, now?");
        assertFalse(noticed("<Alice> the testers agree"));
        assertTrue(noticed("[MVP+] Alice: tester, now?"));

        // Timestamps, when set, prefix every line but blank ones.
        assertEquals("<Alice> hi", chat("<Alice> hi").message.func_150260_c());
        set(tweaks, "Timestamps", true);
        // The prefix is the time as HH:MM in grey brackets, then a reset code, then the unchanged
        // line.
        assertTrue(chat("<Alice> hi").message.func_150260_c().matches("\u00a78\\[\u00a77\\d\\d:\\d\\d\u00a78] \u00a7r<Alice> hi"));
        // A blank line gets no prefix.
        assertEquals(" ", chat(" ").message.func_150260_c());
        // Lobby join lines are hidden on Hypixel only.
        String join = "[MVP+] Bob joined the lobby!";
        // With no server connection set up, the join line is kept.
        assertFalse(chat(join).isCanceled());
        Field server = field(Minecraft.class, "integratedServer");
        // Fakes a Hypixel connection for one post: it clears the integrated server field and sets
        // the current server data, then restores both in finally.
        assertTrue(InGame.call(() -> {
            Object local = server.get(mc);
            server.set(mc, null);
            mc.func_71351_a(new ServerData("Hypixel", "mc.hypixel.net:25565", false));
            try {
                return post(join).isCanceled();
            } finally {
                server.set(mc, local);
                mc.func_71351_a(null);
            }
        }));

        // Screenshot (F2): a notice in place of vanilla's chat line.
        List<?> lines = (List<?>) field(GuiNewChat.class, "lines").get(mc.field_71456_v.func_146158_b());
        // Counted before F2 so the count can be compared afterwards.
        int chatLines = lines.size();
        File dir = new File(mc.field_71412_D, "screenshots");
        dir.mkdirs();
        // The files present before F2, so that new names can be picked out.
        List<String> before = Arrays.asList(dir.list());
        robot.keyPress(KeyEvent.VK_F2);
        robot.keyRelease(KeyEvent.VK_F2);
        // Waits until a new file appears, then two more ticks for the notice.
        InGame.waitFor(() -> dir.list().length > before.size(), 10);
        InGame.ticks(2);
        for (String name : dir.list()) {
            // The file name of each new screenshot must be the text of a notice.
            if (!before.contains(name)) assertTrue(noticed(name));
        }
        // An unchanged chat length shows that no chat line was added.
        assertEquals(chatLines, lines.size());
    }
}
