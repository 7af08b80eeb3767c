package com.welsaro.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.model.ModelPlayer;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.util.ScreenShotHelper;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.lwjgl.opengl.Display;

/**
 * Cosmetics and emotes in a world of the stand-in game, against the backend stand-in. By name, so the
 * failed-cape test comes before the cosmetics screen has loaded every cape.
 */
@RunWith(InGame.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CosmeticsTest {

    private final Minecraft mc = Minecraft.func_71410_x();
    private final CosmeticManager cosmetics = Welsaro.INSTANCE.getCosmeticManager();

    /** In a world with the backend's catalogue loaded (it comes after authentication). */
    @Before
    public void ready() throws Exception {
        InGame.world();
        // The catalogue arrives after authentication, so each test waits up to 30 for it before
        // using the registry.
        InGame.waitFor(() -> cosmetics.getRegistry().get("cape_pulse") != null, 30);
    }

    @Test
    public void cosmeticsScreenEquipsOwnedOnesOnly() throws Exception {
        CosmeticsScreen screen = new CosmeticsScreen();
        InGame.run(() -> Welsaro.platform().openScreen(screen));
        InGame.ticks(2);
        // The listed items are private and reached by reflection, so renaming getItems breaks this
        // test.
        Method getItems = CosmeticsScreen.class.getDeclaredMethod("getItems");
        getItems.setAccessible(true);
        List<?> capes = (List<?>) getItems.invoke(screen);
        Set<String> ids = new HashSet<>();
        for (Object item : capes) {
            assertEquals(CosmeticSlot.CAPE, ((Cosmetic) item).getType());
            ids.add(((Cosmetic) item).getId());
        }
        // Only what the backend gave is listed.
        assertTrue(ids + "", ids.contains("cape_welsaro") && ids.contains("cape_pulse") && !ids.contains("cape_sunset"));
        Cosmetic welsaro = cosmetics.getRegistry().get("cape_welsaro");
        Cosmetic pulse = cosmetics.getRegistry().get("cape_pulse");
        Cosmetic sunset = cosmetics.getRegistry().get("cape_sunset");

        click(screen, capes.indexOf(welsaro));
        assertTrue(cosmetics.getSelf().isEquipped(welsaro));
        // The backend log shows that the change left the client.
        InGame.waitFor(() -> InGame.backendLog().contains("Tester wears [\"cape_welsaro\"]"), 10);
        InGame.waitFor(() -> mc.field_71439_g.func_110303_q() != null, 10); // worn by the local player
        click(screen, capes.indexOf(pulse)); // one cape at a time
        assertTrue(cosmetics.getSelf().isEquipped(pulse) && !cosmetics.getSelf().isEquipped(welsaro));
        // Clicking the equipped cape again takes it off, leaving nothing worn.
        click(screen, capes.indexOf(pulse));
        InGame.waitFor(() -> InGame.backendLog().contains("Tester wears []"), 10);
        // Not owned: neither equipped nor worn, whatever the self test's flag says.
        CosmeticsScreen.requireConnection = false;
        InGame.run(() -> {
            cosmetics.toggle(sunset);
            cosmetics.setEquipped(PlayerIdentity.self(), java.util.Collections.singletonList("cape_sunset"));
        });
        CosmeticsScreen.requireConnection = true;
        assertFalse(cosmetics.getSelf().isEquipped(sunset));
        InGame.ticks(10);
        // (?s) lets the pattern span the whole log, while [^\n]* keeps the match within one line.
        assertFalse(InGame.backendLog().matches("(?s).*Tester wears \\[[^\n]*cape_sunset.*"));
        InGame.run(() -> Welsaro.platform().openScreen(null));
    }

    /**
     * Its name sorts first among the tests, so no cape image has been fetched before the backend
     * stops serving them.
     */
    @Test
    public void aCapeWhoseImageFailedShowsAfterTheBackendServesItAndTheClientReconnects() throws Exception {
        Cosmetic ember = cosmetics.getRegistry().get("cape_ember");
        InGame.backend("capes off");
        InGame.waitFor(() -> InGame.backendLog().contains("Cape images off"), 10);
        try {
            InGame.run(() -> cosmetics.toggle(ember));
            // The first lookup returns null and starts the image request.
            assertNull(InGame.call(() -> mc.field_71439_g.func_110303_q())); // asks for the image
            InGame.waitFor(() -> InGame.backendLog().contains("GET /capes/cape_ember.png"), 10);
            InGame.backend("capes on");
            InGame.ticks(10);
            assertNull(InGame.call(() -> mc.field_71439_g.func_110303_q())); // failed, and not asked for again
            // Reconnecting is what clears the failure and lets the image be fetched again.
            Welsaro.INSTANCE.getSocketManager().reconnect();
            InGame.waitFor(() -> SocialTest.game(() -> mc.field_71439_g.func_110303_q()) != null, 20);
        } finally {
            // Done even on failure, so the backend serves capes to the tests that follow.
            InGame.backend("capes on");
            InGame.run(() -> cosmetics.toggle(ember));
        }
    }

    /** Clicks the middle of the grid card at {@code index}, as the mouse would. */
    private static void click(CosmeticsScreen screen, int index) throws Exception {
        int columns = (int) layout(screen, "columns");
        float width = layout(screen, "cardWidth");
        // Cards are cardWidth wide and 66 high with 6 between them, and adding half of each lands
        // in a card's centre. Index 5 with 3 columns is column 2, row 1.
        float x = layout(screen, "gridX") + index % columns * (width + 6) + width / 2;
        float y = layout(screen, "gridY") + index / columns * (66 + 6) + 33;
        assertTrue(InGame.call(() -> screen.mouseClicked((int) x, (int) y, 0)));
    }

    private static float layout(CosmeticsScreen screen, String name) throws Exception {
        Method method = CosmeticsScreen.class.getDeclaredMethod(name);
        method.setAccessible(true);
        // Read through Number so that int and float results both work.
        return ((Number) method.invoke(screen)).floatValue();
    }

    @Test
    public void animatedCapeAndModelCosmeticsAreDrawnOnThePlayer() throws Exception {
        Cosmetic pulse = cosmetics.getRegistry().get("cape_pulse");
        Cosmetic hat = cosmetics.getRegistry().get("hat_tophat");
        InGame.run(() -> {
            cosmetics.toggle(pulse);
            cosmetics.toggle(hat);
            mc.field_71474_y.field_74320_O = 2; // facing the camera
        });
        // The backend's GIF cape is decoded into frames that take turns on the player.
        Set<String> frames = new HashSet<>();
        // For up to 5 s, sampled every 50 ms, until two different cape values have been seen.
        long end = System.currentTimeMillis() + 5000;
        while (frames.size() < 2 && System.currentTimeMillis() < end) {
            Object cape = InGame.call(() -> mc.field_71439_g.func_110303_q());
            if (cape != null) {
                frames.add(cape.toString());
            }
            Thread.sleep(50);
        }
        assertTrue(frames + "", frames.size() >= 2 && ((Cape) pulse).isAnimated());
        // CosmeticLayer draws the top hat (near black) on the player's head in the game's frame.
        InGame.waitFor(() -> darkPixels() > 200, 10);
        InGame.run(() -> cosmetics.toggle(hat));
        InGame.ticks(3);
        // With the hat off nothing in the sampled area is that dark, so the dark pixels seen
        // before came from the hat.
        assertEquals(0, darkPixels());
        InGame.run(() -> {
            cosmetics.toggle(pulse);
            mc.field_71474_y.field_74320_O = 0;
        });
    }

    /** Near-black pixels in the middle of the last frame, where the player stands. */
    private int darkPixels() {
        try {
            File file = new File(mc.field_71412_D, "screenshots/cosmetics-test.png");
            InGame.run(() -> ScreenShotHelper.func_148259_a(mc.field_71412_D, file.getName(), 0, 0, mc.func_147110_a()));
            BufferedImage image = ImageIO.read(file);
            int count = 0;
            // Covers the top three fifths of the height and the middle fifth of the width; a pixel
            // counts when each channel is under 48.
            for (int y = 0; y < image.getHeight() * 3 / 5; y++) {
                for (int x = image.getWidth() * 2 / 5; x < image.getWidth() * 3 / 5; x++) {
                    int rgb = image.getRGB(x, y);
                    count += (rgb >> 16 & 255) < 48 && (rgb >> 8 & 255) < 48 && (rgb & 255) < 48 ? 1 : 0;
                }
            }
            return count;
        } catch (Exception e) {
            // Wrapped so it can be called from a waitFor condition without a checked exception.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void emoteWheelPlaysTheChosenEmoteForEveryoneUntilThePlayerMoves() throws Exception {
        EmoteManager emotes = Welsaro.INSTANCE.getEmoteManager();
        UUID self = PlayerIdentity.self();
        // The top slot of the wheel is slot 0.
        InGame.run(() -> emotes.setSlot(0, emotes.get("flex")));
        // Another client on the backend: signs in as Watcher and keeps what it is sent.
        Peer other = new Peer("Watcher");
        try {
            // Saved so that the check after the emote can see it restored.
            int perspective = mc.field_71474_y.field_74320_O;

            // Hold the wheel key, point at the top slot, release.
            Robot robot = new Robot();
            int x = Display.getX() + Display.getWidth() / 2;
            int y = Display.getY() + Display.getHeight() / 2;
            robot.mouseMove(x, y);
            robot.keyPress(KeyEvent.VK_B);
            InGame.waitFor(() -> Welsaro.platform().currentScreen() instanceof EmoteWheelScreen, 10);
            // A quarter of the window's height above the centre points at the top slot.
            robot.mouseMove(x, y - Display.getHeight() / 4);
            InGame.ticks(5);
            robot.keyRelease(KeyEvent.VK_B);
            InGame.waitFor(() -> emotes.isEmoting(self), 10);
            // Releasing the key closes the wheel as well as starting the emote.
            assertNull(Welsaro.platform().currentScreen());
            InGame.waitFor(() -> InGame.backendLog().contains("Tester emote \"flex\" sent to"), 10);
            InGame.waitFor(() -> other.received.toString().contains("{\"type\":\"emote\",\"data\":{\"uuid\":\"" + self + "\",\"emote\":\"flex\"}}"), 10);

            // Halfway through, flex holds the right arm out (90 degrees about z) and bends it.
            Thread.sleep(600);
            float[] arm = InGame.call(() -> {
                EntityPlayerSP player = mc.field_71439_g;
                ModelPlayer model = mc.func_175598_ae().func_178636_j().get(player.func_175154_l()).func_177087_b();
                model.func_78087_a(0, 0, player.field_70173_aa, 0, 0, 0.0625F, player);
                return new float[] {model.field_178723_h.field_78808_h, model.field_178723_h.field_78806_j ? 1 : 0};
            });
            assertEquals(Math.PI / 2, arm[0], 0.01);
            assertEquals("the bent arm is drawn by EmoteRenderer instead", 0, arm[1], 0);

            // Walking stops it, here and for the other client.
            int forward = mc.field_71474_y.field_74351_w.func_151463_i();
            // Holding the forward key, as the game sees it, counts as moving.
            InGame.run(() -> KeyBinding.func_74510_a(forward, true));
            InGame.waitFor(() -> !emotes.isEmoting(self), 5);
            // Released at once so the key is not held into later steps.
            InGame.run(() -> KeyBinding.func_74510_a(forward, false));
            InGame.waitFor(() -> other.received.toString().contains("{\"type\":\"emote\",\"data\":{\"uuid\":\"" + self + "\",\"emote\":null}}"), 10);
            InGame.waitFor(() -> mc.field_71474_y.field_74320_O == perspective, 5); // restored on the main thread

            // A part the renderer hid (a skin layer turned off) stays hidden through the posing.
            assertFalse(InGame.call(() -> {
                ModelPlayer model = mc.func_175598_ae().func_178636_j().get(mc.field_71439_g.func_175154_l()).func_177087_b();
                // Hidden before posing; the posing must not turn it back on.
                model.field_178733_c.field_78806_j = false;
                model.func_78087_a(0, 0, 0, 0, 0, 0.0625F, mc.field_71439_g);
                return model.field_178733_c.field_78806_j;
            }));
        } finally {
            // Closed, and slot 0 cleared, even on failure, so nothing carries into other tests.
            other.closeBlocking();
            InGame.run(() -> emotes.setSlot(0, null));
        }
    }
}
