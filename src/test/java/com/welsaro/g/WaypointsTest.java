/*
 * Exercises the Waypoints module in a world. The manager screen is driven by clicks and keys at
 * coordinates derived from its layout. Which waypoints are drawn is checked by screenshot colour
 * at a projected point. A malformed waypoints.json must leave a new instance read-only. Before
 * each test the module is enabled and its waypoint count kept; afterwards the screen is closed,
 * waypoints past that count are removed and the enabled state is restored. last() and describe()
 * read the newest waypoint.
 */
package com.welsaro.g;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ScreenShotHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The waypoint manager (WaypointsScreen) of the waypoints module (Waypoints), and which waypoints it draws. */
@RunWith(InGame.class)
public class WaypointsTest {

    private final Minecraft mc = Minecraft.func_71410_x();
    private final Waypoints module = Welsaro.INSTANCE.getModuleManager().get(Waypoints.class);
    private boolean wasEnabled;
    /**
     * Number of waypoints before the test; restore removes only those after this index.
     */
    private int before;

    @Before
    public void enterWorld() throws Exception {
        InGame.world();
        wasEnabled = module.isEnabled();
        InGame.run(() -> module.setEnabled(true));
        // Waits until worldRenderView(0) yields a view, which the projection and world keys depend
        // on.
        InGame.waitFor(() -> view() != null, 10);
        before = module.getWaypoints().size();
    }

    @After
    public void restore() throws Exception {
        InGame.run(() -> {
            mc.func_147108_a(null);
            List<Waypoints.Waypoint> all = module.getWaypoints();
            // Relies on new waypoints being appended at the end of the list.
            for (Waypoints.Waypoint waypoint : all.subList(before, all.size())) module.remove(waypoint.id());
            module.setEnabled(wasEnabled);
        });
    }

    @Test
    public void managerAddsRenamesRecoloursHidesMovesAndRemoves() throws Exception {
        ButtonSetting manage = (ButtonSetting) module.getSettings().stream().filter(s -> s.getName().equals("Manage Waypoints")).findFirst().get();
        InGame.run(manage::run);
        // The open screen is a WrappedScreen around the manager.
        WaypointsScreen screen = (WaypointsScreen) ((WrappedScreen) mc.field_71462_r).getScreen();
        InGame.ticks(3);
        // Mirrors the screen's layout: a panel at most 460 by 320, centred with a margin of 12.
        // For a width of 480, w is 456 and x is (480 - 456) / 2 + 14 = 26.
        float w = Math.min(screen.width - 24, 460), h = Math.min(screen.height - 24, 320);
        float x = (screen.width - w) / 2 + 14, top = (screen.height - h) / 2 + 40, right = x + w - 28;
        // The list starts 26 below top, and each existing waypoint takes 38; the extra 17 hits the
        // middle of the new row. With before = 2 this gives top + 119.
        float row = top + 26 + before * 38 + 17;

        click(screen, x + 10, top + 9);
        InGame.run(() -> "Home".chars().forEach(c -> screen.charTyped((char) c)));
        click(screen, right - 35, top + 9);
        String here = " " + view().worldKey() + " " + view().dimensionKey() + " ";
        PlayerSnapshot player = Welsaro.platform().player();
        // A new waypoint takes the block centre. For a player x of 12.7, floor gives 12 and the
        // stored x is 12.5.
        assertEquals("Home " + (Math.floor(player.x()) + 0.5) + here + true, describe());
        int color = last().color();
        // The default colour is stored with full alpha.
        assertEquals(module.defaultColor() | 0xFF000000, color);
        click(screen, x + 14, row);
        assertNotEquals(color, last().color());
        click(screen, right - 119, row);
        assertFalse(last().visible());
        // A second click on the visibility toggle makes the waypoint visible again, so the edit
        // result below expects true.
        click(screen, right - 119, row);
        click(screen, right - 73, row);
        InGame.run(() -> {
            // Fills the name, x, y and z fields in turn, pressing key 259 twenty times before
            // typing each value and key 258 after it; key 257 follows the last one.
            for (String value : new String[] {"Base", "10", "70", "-5"}) {
                for (int i = 0; i < 20; i++) screen.keyPressed(259);
                value.chars().forEach(c -> screen.charTyped((char) c));
                screen.keyPressed(258);
            }
            screen.keyPressed(257);
        });
        assertEquals("Base 10.0" + here + "true 70.0 -5.0", describe() + " " + last().y() + " " + last().z());
        String id = last().id();
        InGame.ticks(3);
        click(screen, right - 27, row);
        assertEquals(before, module.getWaypoints().size());
        // Removal also rewrites the file, so the saved id must be gone from it.
        assertFalse(new String(Files.readAllBytes(file()), StandardCharsets.UTF_8).contains(id));
    }

    @Test
    public void onlyVisibleWaypointsOfThisWorldAndDimensionAreDrawn() throws Exception {
        // A point in front of the camera; Waypoints marks the block above a waypoint.
        PlayerSnapshot player = Welsaro.platform().player();
        // Aims 6 blocks ahead of the eye, which sits 1.62 above the feet, along the look
        // direction. With yaw 0 and pitch 0 this gives x unchanged, eye height, and z + 6.
        double yaw = Math.toRadians(player.yaw()), pitch = Math.toRadians(player.pitch());
        double px = player.x() - Math.sin(yaw) * Math.cos(pitch) * 6, py = player.y() + 1.62 - Math.sin(pitch) * 6;
        double pz = player.z() + Math.cos(yaw) * Math.cos(pitch) * 6;
        CameraView view = view();
        CameraView.ScreenPoint point = view.project(px, py, pz);
        // The point must fall inside the view with margins, or the pixel check would read outside
        // the marker.
        assertTrue(point != null && point.x > 20 && point.x < view.width() - 20 && point.y > 40 && point.y < view.height() - 20);
        String world = view.worldKey(), dimension = view.dimensionKey();

        InGame.run(() -> {
            // Three waypoints at the same spot that must not be drawn: one in another dimension,
            // one in another world and one hidden.
            module.add("Nether", world, "dim:-1", px, py - 1, pz, 0xFF00FF00);
            module.add("Elsewhere", "server:elsewhere.example", dimension, px, py - 1, pz, 0xFF0000FF);
            module.setVisible(module.add("Hidden", world, dimension, px, py - 1, pz, 0xFFFFFF00).id(), false);
        });
        int shown = pixel(point);
        for (int color : new int[] {0x00FF00, 0x0000FF, 0xFFFF00}) assertFalse(Integer.toHexString(shown), near(shown, color));

        // Only a visible waypoint of this world and dimension turns the pixel red.
        InGame.run(() -> module.add("Here", world, dimension, px, py - 1, pz, 0xFFFF0000));
        shown = pixel(point);
        assertTrue(Integer.toHexString(shown), near(shown, 0xFF0000));
    }

    @Test
    public void aFileThatCannotBeReadLeavesTheManagerReadOnly() throws Exception {
        module.canEdit();
        Path file = file();
        // Keeps the existing file, or null when there is none, so the finally block can restore or
        // delete it.
        byte[] kept = Files.exists(file) ? Files.readAllBytes(file) : null;
        // Written as the contents that cannot be read: an entry whose id is empty.
        byte[] broken = "{\"version\":1,\"waypoints\":[{\"id\":\"\"}]}".getBytes(StandardCharsets.UTF_8);
        Files.createDirectories(file.getParent());
        Files.write(file, broken);
        try {
            Waypoints readOnly = new Waypoints();
            assertFalse(readOnly.canEdit());
            assertNotNull(readOnly.getLastError());
            // A read-only instance refuses to add and returns null.
            assertNull(readOnly.add("New", view().worldKey(), view().dimensionKey(), 0, 64, 0, -1));
            assertTrue(readOnly.getWaypoints().isEmpty());
            // The unreadable file is left byte for byte as it was.
            assertArrayEquals(broken, Files.readAllBytes(file));
        } finally {
            if (kept == null) Files.delete(file); else Files.write(file, kept);
        }
    }

    private String describe() {
        Waypoints.Waypoint w = last();
        return w.name() + " " + w.x() + " " + w.worldKey() + " " + w.dimensionKey() + " " + w.visible();
    }

    /**
     * Throws on an empty list; the tests call it only after adding.
     */
    private Waypoints.Waypoint last() {
        List<Waypoints.Waypoint> all = module.getWaypoints();
        return all.get(all.size() - 1);
    }

    private static CameraView view() {
        try {
            return InGame.call(() -> Welsaro.platform().worldRenderView(0));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Path file() {
        return Welsaro.platform().gameDirectory().toPath().resolve("welsaro/waypoints.json");
    }

    private static void click(WaypointsScreen screen, float x, float y) throws Exception {
        // Coordinates are rounded and clicked with button 0; two ticks then pass so the screen can
        // apply the click.
        InGame.run(() -> screen.mouseClicked(Math.round(x), Math.round(y), 0));
        InGame.ticks(2);
    }

    /** The colour the last frame shows 2 GUI pixels right of the point (inside Waypoints' anchor dot). */
    private int pixel(CameraView.ScreenPoint point) throws Exception {
        // Waits a few ticks so the frame holds the new waypoints, and deletes the shot once read.
        InGame.ticks(3);
        File shot = new File(mc.field_71412_D, "screenshots/waypoint-test.png");
        InGame.run(() -> ScreenShotHelper.func_148259_a(mc.field_71412_D, shot.getName(), 0, 0, mc.func_147110_a()));
        BufferedImage image = ImageIO.read(shot);
        shot.delete();
        // Screenshot pixels per GUI unit. With an image 1708 wide and a view 854 wide the scale is
        // 2, so a point at (100.4, 50.6) reads pixel ((100 + 2) × 2, 51 × 2) = (204, 102). The
        // mask drops alpha.
        float scale = image.getWidth() / (float) view().width();
        return image.getRGB((int) ((Math.round(point.x) + 2) * scale), (int) (Math.round(point.y) * scale)) & 0xFFFFFF;
    }

    private static boolean near(int rgb, int color) {
        // Each of the three channels must be within 48. For example, 0xE01010 against 0xFF0000
        // differs by 31, 16 and 16, so it counts as near.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((rgb >> shift & 0xFF) - (color >> shift & 0xFF)) > 48) return false;
        }
        return true;
    }
}
