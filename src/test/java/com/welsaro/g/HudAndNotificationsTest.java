/*
 * Checks, in the running game, that HUD modules are drawn where they are placed, that the editor
 * drag is saved and reloaded, and that a notification pushed off the game thread appears and then
 * vanishes. Pixels are checked by saving a screenshot and scanning a GUI-space rectangle for any
 * colour differing from the bottom-left pixel. Every test restores the module position, enabled
 * state and config it changed.
 */
package com.welsaro.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ScreenShotHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lwjgl.input.Keyboard;

/** HUD modules on the game's frame, the HUD editor, and notifications, in the game. */
@RunWith(InGame.class)
public class HudAndNotificationsTest {

    private static final Minecraft MC = Minecraft.func_71410_x();

    /** The last frame the game drew, as saved under target/test-game/screenshots. */
    private static BufferedImage frame(String name) throws Exception {
        // A few ticks let the game draw a frame with the latest change before capture.
        InGame.ticks(3);
        InGame.run(() -> ScreenShotHelper.func_148259_a(InGame.DIR, name + ".png", 0, 0, MC.func_147110_a()));
        return ImageIO.read(new File(InGame.DIR, "screenshots/" + name + ".png"));
    }

    /** Whether anything but the sky (the colour of the bottom-left pixel) shows in the GUI rectangle. */
    private static boolean drawn(BufferedImage image, float[] box) {
        // Integer division gives the pixels per GUI unit; a display 854 wide with a GUI 427 wide
        // gives 2.
        int scale = MC.field_71443_c / Welsaro.platform().screenWidth();
        int sky = image.getRGB(0, image.getHeight() - 1);
        // The box is {x, y, width, height} in GUI units, scaled to pixels. With scale 2, {10, 20,
        // 30, 12} scans x 20 to 79 and y 40 to 63. The first differing pixel returns true.
        for (int y = (int) box[1] * scale; y < (box[1] + box[3]) * scale; y++) {
            for (int x = (int) box[0] * scale; x < (box[0] + box[2]) * scale; x++) {
                if (image.getRGB(x, y) != sky) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The position is set and read back on the game thread, so the rectangle matches what the next
     * frame draws.
     */
    private static float[] place(HudModule module, float x, float y) throws Exception {
        return InGame.call(() -> {
            module.setRelativePosition(x, y);
            int w = Welsaro.platform().screenWidth();
            int h = Welsaro.platform().screenHeight();
            return new float[] {module.getX(w), module.getY(h), module.getWidth(), module.getHeight()};
        });
    }

    @Test
    public void enabledHudModulesAreDrawnAtTheirRelativePlaces() throws Exception {
        InGame.world();
        ArmorStatus armor = Welsaro.INSTANCE.getModuleManager().get(ArmorStatus.class);
        // The test relies on ArmorStatus being enabled at the start; its saved position is
        // restored in finally.
        assertTrue(armor.isEnabled());
        float x = armor.getRelativeX();
        float y = armor.getRelativeY();
        // An item is put in index 3 of that inventory array so the module has something to draw;
        // finally clears it.
        InGame.run(() -> MC.field_71439_g.field_71071_by.field_70460_b[3] = new ItemStack(Items.field_151161_ac));
        try {
            float[] topLeft = place(armor, 0.1F, 0.1F);
            BufferedImage first = frame("core-hud-top-left");
            float[] bottomRight = place(armor, 0.6F, 0.7F);
            BufferedImage second = frame("core-hud-bottom-right");
            // The two placements do not overlap, so each frame must show the module in one box and
            // nothing in the other.
            assertTrue(drawn(first, topLeft));
            assertFalse(drawn(first, bottomRight));
            assertTrue(drawn(second, bottomRight));
            assertFalse(drawn(second, topLeft));
            // Once disabled, the module must leave its last box empty.
            InGame.run(() -> armor.setEnabled(false));
            assertFalse(drawn(frame("core-hud-off"), bottomRight));
        } finally {
            InGame.run(() -> {
                MC.field_71439_g.field_71071_by.field_70460_b[3] = null;
                armor.setRelativePosition(x, y);
                armor.setEnabled(true);
            });
        }
    }

    @Test
    public void hudModuleDraggedInTheEditorKeepsItsPlaceAfterSaveAndLoad() throws Exception {
        InGame.world();
        ArmorStatus armor = Welsaro.INSTANCE.getModuleManager().get(ArmorStatus.class);
        float x = armor.getRelativeX();
        float y = armor.getRelativeY();
        try {
            InGame.run(() -> Welsaro.platform().openScreen(new HudEditorScreen()));
            InGame.ticks(2);
            assertTrue(armor.isEditorOpen());
            WrappedScreen editor = (WrappedScreen) MC.field_71462_r;
            int w = editor.field_146294_l;
            int h = editor.field_146295_m;
            // Grabbing 3 pixels inside the module's corner means its corner ends 3 pixels before
            // the release point.
            int grabX = InGame.call(() -> armor.getX(w)) + 3;
            int grabY = InGame.call(() -> armor.getY(h)) + 3;
            // Press on the module, draw a frame with the mouse moved, release there.
            InGame.run(() -> {
                editor.func_73864_a(grabX, grabY, 0);
                editor.func_73863_a(w / 4, h / 5, 0.0F);
                editor.func_146286_b(w / 4, h / 5, 0);
            });
            float movedX = armor.getRelativeX();
            float movedY = armor.getRelativeY();
            // With w = 480, the release is at 120, so the expected relative x is (120 - 3) / 480 =
            // 0.24375.
            assertEquals((w / 4 - 3) / (float) w, movedX, 1e-6F);
            assertEquals((h / 5 - 3) / (float) h, movedY, 1e-6F);
            // Escape closes the editor, after which the config file already holds the moved
            // position.
            InGame.run(() -> editor.func_73869_a('\0', Keyboard.KEY_ESCAPE));
            assertFalse(armor.isEditorOpen());
            assertEquals(movedX, KeysAndModulesTest.savedModule(armor.getName()).getAsJsonObject("hud").get("x").getAsFloat(), 0.0F);
            InGame.run(() -> {
                armor.setRelativePosition(x, y);
                // The position is reset first, so matching values after load can only come from
                // the saved file.
                Welsaro.INSTANCE.getConfigManager().load();
            });
            assertEquals(movedX, armor.getRelativeX(), 0.0F);
            assertEquals(movedY, armor.getRelativeY(), 0.0F);
        } finally {
            InGame.run(() -> {
                Welsaro.platform().openScreen(null);
                armor.setRelativePosition(x, y);
                // Saving the restored position keeps the moved one out of the config for later
                // tests.
                Welsaro.INSTANCE.getConfigManager().save();
            });
        }
    }

    @Test
    public void notificationPushedFromAnotherThreadShowsAndGoes() throws Exception {
        InGame.world();
        Notifications notices = Welsaro.INSTANCE.getNotificationManager();
        // Earlier notices must be gone, or the emptiness checks would see them.
        InGame.waitFor(notices::isEmpty, 30);
        Thread other = new Thread(() -> notices.push("Core test", "Pushed from another thread", Notice.Kind.OK, 1500L));
        other.start();
        // Joining makes the push finish before isEmpty is checked.
        other.join();
        assertFalse(notices.isEmpty());
        // The pause gives the slide-in time to bring the notice into view.
        Thread.sleep(400);
        // The notice slides in at the top right: 170 wide, 6 from the edges.
        float[] corner = {Welsaro.platform().screenWidth() - 150, 10, 130, 12};
        assertTrue(drawn(frame("core-notification"), corner));
        // With a 1500 ms lifetime, the notice must be gone within 5 s, and its box empty in the
        // next frame.
        InGame.waitFor(notices::isEmpty, 5);
        assertFalse(drawn(frame("core-notification-gone"), corner));
    }
}
