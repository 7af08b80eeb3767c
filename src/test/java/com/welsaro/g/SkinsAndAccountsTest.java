/*
 * Exercises the skin manager and the account manager inside the running game. One test applies a
 * library skin, refreshes it and resets it while checking the services log and the player's
 * texture. Another builds a library folder with good, bad, missing and outside files and checks
 * which of them load. A third drives AccountsScreen by clicks. Work on game state goes through
 * InGame.run and InGame.call, and asynchronous results are awaited with InGame.waitFor.
 */
package com.welsaro.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The skins library, the heads and the accounts, against the services stand-in (stubs/services.sh). */
@RunWith(InGame.class)
public class SkinsAndAccountsTest {

    @Test
    public void librarySkinIsAppliedThroughTheSkinApiAndDrawnOnThePlayer() throws Exception {
        // A world is entered first because the checks below read the client's player.
        InGame.world();
        SkinManager skins = Welsaro.INSTANCE.getSkinManager();
        SkinLibraryScreen screen = new SkinLibraryScreen(true);
        InGame.run(() -> Welsaro.platform().openScreen(screen));
        // The library fills in asynchronously, so the test waits for both expected ids before
        // picking one.
        InGame.waitFor(() -> ids(skins).containsAll(Arrays.asList("demo-blue", "demo-rose")), 20);
        SkinManager.Skin old = skins.getLibrary().get(ids(skins).indexOf("demo-blue"));
        // Marked slim before applying, so the upload is expected to leave "(slim)" in the services
        // log.
        skins.setSlim(old, true);

        // Apply and the status check share one game-thread call, so the busy "Uploading" state is
        // seen before the upload can finish.
        assertTrue(InGame.call(() -> {
            skins.apply(old);
            return skins.isBusy() && skins.getStatus().startsWith("Uploading");
        }));
        InGame.waitFor(() -> !skins.isBusy() && skins.getCurrent() != null, 20);
        // The account id without dashes, which is the form the services log uses.
        String id = Welsaro.platform().session().getUuid().toString().replace("-", "");
        assertTrue(InGame.log("services.log").contains("skin of " + id + " is now"));
        assertTrue(InGame.log("services.log").contains("(slim)"));
        EntityPlayerSP player = Minecraft.func_71410_x().field_71439_g;
        InGame.waitFor(() -> override(skins) != null, 10);
        // The override texture's location must equal what player::func_110306_p returns, and
        // func_175154_l must give "slim".
        assertEquals(((MinecraftPlatform.LegacyTexture) InGame.call(skins::getLocalOverride)).getLocation(),
                InGame.call(player::func_110306_p));
        assertEquals("slim", InGame.call(player::func_175154_l));
        // Read again, the current skin comes back from the stand-in's profile and texture.
        InGame.run(skins::refresh);
        InGame.waitFor(() -> InGame.log("services.log").contains("GET api.minecraftservices.com/textures/"), 10);
        InGame.waitFor(() -> skins.getCurrent() != null && skins.getCurrent().isSlim(), 10);

        // A reset takes the skin off the account and off the own body, which shows the game's skin again.
        InGame.run(skins::reset);
        InGame.waitFor(() -> !skins.isBusy() && skins.getCurrent() == null, 20);
        assertTrue(InGame.log("services.log").contains("skin of " + id + " reset"));
        InGame.waitFor(() -> override(skins) == null, 10);
        InGame.run(() -> Welsaro.platform().closeScreen(screen));
    }

    @Test
    public void libraryListsItsEntriesInsideItsFolderOnly() throws Exception {
        // a.png is a valid 64 by 64 skin, c.png is a 64 by 32 one with a green pixel at (4, 16),
        // bad.png is 32 by 32, out.png lies one level above the skins folder, and gone.png is
        // never written.
        File config = new File(InGame.DIR, "skin-rules");
        File dir = new File(config, "skins");
        dir.mkdirs();
        BufferedImage legacy = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
        legacy.setRGB(4, 16, 0xFF00FF00);
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", new File(dir, "a.png"));
        ImageIO.write(legacy, "png", new File(dir, "c.png"));
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB), "png", new File(dir, "bad.png"));
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", new File(config, "out.png"));
        File json = new File(dir, "library.json");
        Files.write(json.toPath(), ("{\"skins\":[{\"id\":\"a\",\"name\":\"A\",\"file\":\"a.png\",\"variant\":\"slim\"},"
                + "{\"id\":\"x\",\"name\":\"X\",\"file\":\"../out.png\"},{\"id\":\"b\",\"name\":\"B\",\"file\":\"bad.png\"},"
                + "{\"id\":\"g\",\"name\":\"G\",\"file\":\"gone.png\"},{\"id\":\"c\",\"name\":\"C\",\"file\":\"c.png\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        SkinManager manager = new SkinManager(config);
        // refresh works asynchronously, so each check below waits for the library to change.
        manager.refresh();
        InGame.waitFor(() -> !manager.getLibrary().isEmpty(), 10);
        // Of the five entries only a and c survive, in file order. x points outside the folder
        // through "../", b is not a skin size, and g has no file.
        assertEquals(Arrays.asList("a", "c"), ids(manager));
        assertTrue(manager.getLibrary().get(0).isSlim());
        SkinManager.Skin old = manager.getLibrary().get(1);
        // c names no variant and so is not slim, unlike a with its "slim".
        assertFalse(old.isSlim());
        assertEquals(0xFF00FF00, old.getImage().getRGB(23, 48)); // converted: the left leg mirrors the right one
        // The variant chosen is kept in library.json.
        manager.setSlim(old, true);
        manager.refresh();
        // refresh builds new Skin objects, so a different object at index 1 shows that the reload
        // happened.
        InGame.waitFor(() -> manager.getLibrary().get(1) != old, 10);
        assertTrue(manager.getLibrary().get(1).isSlim());
        // A damaged library.json reads as an empty library.
        Files.write(json.toPath(), "{".getBytes(StandardCharsets.UTF_8));
        manager.refresh();
        InGame.waitFor(() -> manager.getLibrary().isEmpty(), 10);
    }

    @Test
    public void accountsAreAddedSwitchedAndRemovedInTheAccountsScreen() throws Exception {
        AccountManager accounts = Welsaro.INSTANCE.getAccountManager();
        AccountsScreen screen = new AccountsScreen();
        InGame.run(() -> Welsaro.platform().openScreen(screen));
        // click places its clicks from the screen's current width and height, so two ticks pass
        // before the first click, and likewise before each later one.
        InGame.ticks(2);
        // The name is typed into the add field and key code 257 is pressed. The list then holds
        // only the new account, which is also written to accounts.json.
        InGame.run(() -> {
            click(screen, -1, 0);
            for (char c : "Alice_T".toCharArray()) screen.charTyped(c);
            screen.keyPressed(257);
        });
        assertEquals(Arrays.asList("Alice_T"), names(accounts));
        assertTrue(new String(Files.readAllBytes(new File(InGame.DIR, "game/welsaro/accounts.json").toPath()),
                StandardCharsets.UTF_8).contains("Alice_T"));
        // Listed with its head, from the head stand-in.
        InGame.waitFor(() -> HeadCache.get(accounts.list().get(0).getUuid()) != null, 20);

        // The backend log keeps earlier sign-ins, so the count taken now lets the later wait look
        // for a new one.
        int signedIn = count(InGame.backendLog(), " Tester signed in");
        InGame.ticks(2);
        // Row 0 is the added account; switching to it changes the session's name at once.
        InGame.run(() -> click(screen, 0, 1));
        assertEquals("Alice_T", Welsaro.platform().session().getName());
        // The offline account's session join is refused, so the backend does not sign it in, and says so.
        InGame.waitFor(() -> InGame.log("services.log").contains("join refused"), 10);
        InGame.waitFor(() -> BackendTest.toasts().contains(
                "Welsaro: Could not connect to Welsaro: Your Minecraft account could not be verified."), 30);
        assertFalse(InGame.backendLog().contains("Alice_T signed in"));
        // The session it replaced was kept, so it can be switched back to.
        assertEquals(Arrays.asList("Alice_T", "Tester"), names(accounts));

        InGame.ticks(2);
        // Row 1 now holds the replaced session. Switching back signs in again and restores a
        // non-empty access token.
        InGame.run(() -> click(screen, 1, 1));
        InGame.waitFor(() -> count(InGame.backendLog(), " Tester signed in") > signedIn, 30);
        assertEquals("Tester", Welsaro.platform().session().getName());
        assertNotEquals("", Welsaro.platform().session().getAccessToken());
        // Each removal shifts the remaining rows up, so clicking row 0's Remove twice clears both
        // accounts. Both are then gone from accounts.json too.
        for (int i = 0; i < 2; i++) {
            InGame.ticks(2);
            InGame.run(() -> click(screen, 0, 2));
        }
        assertTrue(accounts.list().isEmpty());
        assertFalse(new String(Files.readAllBytes(new File(InGame.DIR, "game/welsaro/accounts.json").toPath()),
                StandardCharsets.UTF_8).contains("Alice_T"));
        InGame.run(() -> Welsaro.platform().closeScreen(screen));
    }

    /** Clicks AccountsScreen's add field (row -1) or a row's Switch (1) or Remove (2) button, by AccountsScreen's layout. */
    private static void click(AccountsScreen screen, int row, int button) {
        // Mirrors the screen's centred panel: at most 360 by 300, shrunk to leave 24 pixels on
        // smaller screens. For a 427 by 240 screen, w = 360, h = 216, x = 33.5 and y = 12. The add
        // field is then clicked at (53, 207), row 0's Switch at (292, 101) and its Remove at (348,
        // 101), with rows 34 apart.
        float w = Math.min(screen.width - 24, 360), h = Math.min(screen.height - 24, 300);
        float x = (screen.width - w) / 2.0F, y = (screen.height - h) / 2.0F;
        if (row < 0) {
            screen.mouseClicked((int) x + 20, (int) (y + h - 21), 0);
        } else {
            float right = x + w - 14.0F;
            screen.mouseClicked((int) (right - (button == 1 ? 87 : 31)), (int) (y + 74 + row * 34 + 15), 0);
        }
    }

    /** The player's skin override, made on the game thread as the game makes it. */
    private static TextureHandle override(SkinManager skins) {
        try {
            // InGame.call throws a checked exception, which is wrapped so this helper can be used
            // inside waitFor conditions.
            return InGame.call(skins::getLocalOverride);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> ids(SkinManager skins) {
        List<String> ids = new ArrayList<>();
        for (SkinManager.Skin skin : skins.getLibrary()) ids.add(skin.getId());
        return ids;
    }

    private static List<String> names(AccountManager accounts) {
        List<String> names = new ArrayList<>();
        for (AccountManager.Account account : accounts.list()) names.add(account.getName());
        return names;
    }

    private static int count(String text, String part) {
        // The -1 limit keeps trailing empty parts, so a match at the very end still counts.
        // Splitting "a X b X" on "X" gives three parts, so the count is 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
