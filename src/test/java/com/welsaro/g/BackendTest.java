package com.welsaro.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lwjgl.input.Keyboard;

/** The link to the backend stand-in: sign-in, close codes, server config, console and integrity. */
@RunWith(InGame.class)
public class BackendTest {

    static final SocketManager SOCKET = Welsaro.INSTANCE.getSocketManager();

    static void signedIn() throws InterruptedException {
        // Blocks until the manager reports it is signed in or InGame.waitFor gives up.
        InGame.waitFor(SOCKET::isAuthenticated, 60);
    }

    static int count(String text) {
        // Counts occurrences by splitting with the text quoted as a literal. The limit of -1 keeps
        // trailing empty pieces, so a match at the very end still counts: "a GET b GET" splits
        // into three pieces, giving 2.
        return InGame.backendLog().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    /** The notifications waiting or showing, as "title: text". */
    static List<String> toasts() {
        List<String> out = new ArrayList<>();
        try {
            // Reads the private notices list of the client's Notifications.
            Field field = Notifications.class.getDeclaredField("notices");
            field.setAccessible(true);
            for (Object notice : (List<?>) field.get(Welsaro.INSTANCE.getNotificationManager())) {
                out.add(((Notice) notice).title + ": " + ((Notice) notice).text);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Seconds until the pending retry of the link, or -1 when none is pending. */
    static long retryIn() {
        try {
            ScheduledFuture<?> retry = (ScheduledFuture<?>) BackendRulesTest.field(SOCKET, "retryTask");
            // Returns -1 when no retry was ever scheduled, and also once it has run or been
            // cancelled, because isDone is then true.
            return retry == null || retry.isDone() ? -1 : retry.getDelay(TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void signsInAndLoadsTheServerConfigForDiscordAndSpotify() throws Exception {
        signedIn();
        assertEquals("Connected", SOCKET.getState().getDisplayName());
        assertTrue(InGame.backendLog().contains("Tester signed in"));

        JsonObject config = new JsonParser().parse(new String(Files.readAllBytes(new File("stubs/backend.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("config");
        assertEquals(config.get("discordAppId").getAsString(), BackendConfig.getDiscordAppId());
        assertEquals(config.get("discordImage").getAsString(), BackendConfig.getDiscordImage());
        assertEquals(config.get("spotifyClientId").getAsString(), BackendConfig.getSpotifyClientId());
        assertTrue(Welsaro.INSTANCE.getSpotifyManager().isAvailable());
        // Discord presence takes up the app id some time after the config arrives, so the test
        // polls for it.
        InGame.waitFor(() -> {
            try {
                return BackendConfig.getDiscordAppId().equals(BackendRulesTest.field(Welsaro.INSTANCE.getDiscordPresence(), "appId"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 20);

        // Fresh config is kept; once stale it is fetched again, once.
        int fetches = count("GET /api/config");
        // With a fresh config this call must not fetch again.
        BackendConfig.refreshIfStale();
        Field last = BackendConfig.class.getDeclaredField("lastAttempt");
        last.setAccessible(true);
        // Moving the private lastAttempt 11 minutes back makes the config count as stale.
        last.setLong(null, System.currentTimeMillis() - 11 * 60_000L);
        BackendConfig.refreshIfStale();
        BackendConfig.refreshIfStale();
        InGame.waitFor(() -> count("GET /api/config") == fetches + 1, 10);
        // Gives any extra fetch time to reach the log, so the equality below also catches a second
        // fetch.
        Thread.sleep(500);
        assertEquals(fetches + 1, count("GET /api/config"));
    }

    @Test
    public void aBanStopsTheRetriesAndMaintenanceWaitsFiveMinutes() throws Exception {
        signedIn();
        try {
            // After a ban the link must be offline, a notice must be shown and no retry may be
            // pending.
            InGame.backend("ban Tester");
            InGame.waitFor(() -> SOCKET.isBanned() && SOCKET.getState() == SocketManager.State.DISCONNECTED, 20);
            assertEquals("Offline", SOCKET.getState().getDisplayName());
            InGame.waitFor(() -> toasts().contains("Welsaro: You are banned from Welsaro."), 10);
            assertEquals(-1, retryIn());
            // The Friends screen says why.
            assertEquals("You are banned from Welsaro.", new FriendsScreen().footer());
        } finally {
            // Lifted in finally so that the following tests can still sign in.
            InGame.backend("unban Tester");
        }
        // A ban leaves no retry pending, so the test reconnects by hand.
        SOCKET.reconnect();
        signedIn();
        assertFalse(SOCKET.isBanned());

        try {
            InGame.backend("maintenance on");
            InGame.waitFor(() -> retryIn() > 0, 20);
            assertEquals(SocketManager.State.DISCONNECTED, SOCKET.getState());
            // A five-minute retry: its delay is just under 300 s once a few seconds have passed.
            assertTrue(retryIn() > 290 && retryIn() <= 300);
            // The refusal is handled on the main thread, a frame after the socket thread's close.
            InGame.waitFor(() -> "Welsaro is down for maintenance. Please try again later.".equals(new FriendsScreen().footer()), 10);
        } finally {
            InGame.backend("maintenance off");
        }
        // Trying again by hand drops the five-minute retry, which would replace the new link.
        SOCKET.reconnect();
        // No retry may be pending after reconnecting by hand.
        assertEquals(-1, retryIn());
        signedIn();
    }

    /** Presses the console key as the game's input loop does and returns the screen open after the client tick. */
    static WelsaroScreen pressConsoleKey() throws Exception {
        return InGame.call(() -> {
            KeyBinding.func_74510_a(Keyboard.KEY_GRAVE, true);
            KeyBinding.func_74507_a(Keyboard.KEY_GRAVE);
            KeyBinding.func_74510_a(Keyboard.KEY_GRAVE, false);
            // The tick runs Welsaro.onTick, which opens ConsoleScreen only when access is allowed
            // and no screen is already open.
            Welsaro.post(new TickEvent());
            // Null when the key opened nothing.
            return Welsaro.platform().currentScreen();
        });
    }

    @Test
    public void theConsoleOpensOnlyWhenAllowedAndCommandsReachTheStandIn() throws Exception {
        Minecraft mc = Minecraft.func_71410_x();
        ConsoleManager console = Welsaro.INSTANCE.getConsoleManager();
        try {
            InGame.world();
            signedIn();
            // Without access, the key opens no screen.
            assertFalse(console.isAllowed());
            assertNull(pressConsoleKey());
            InGame.run(() -> mc.field_71439_g.func_71165_d(".welsaro help"));
            InGame.waitFor(() -> console.getLines().contains("You don't have console access."), 10);
            assertTrue(InGame.backendLog().contains("Tester ran console command: help"));

            InGame.backend("console Tester on");
            InGame.waitFor(() -> InGame.backendLog().contains("Tester may use the console"), 10);
            // Access is waited for after a fresh connection to the backend.
            SOCKET.reconnect();
            InGame.waitFor(console::isAllowed, 60);
            WelsaroScreen screen = pressConsoleKey();
            assertTrue(screen instanceof ConsoleScreen);
            InGame.run(() -> {
                for (char c : "players".toCharArray()) {
                    screen.charTyped(c);
                }
                screen.keyPressed(WelsaroScreen.KEY_ENTER);
            });
            InGame.waitFor(() -> console.getLines().contains("Tester - in game (singleplayer)"), 10);
            assertTrue(InGame.backendLog().contains("Tester ran console command: players"));
        } finally {
            // Closes any screen and revokes access. It reconnects only if the client still holds
            // access, then waits until it is signed in without it.
            InGame.run(() -> Welsaro.platform().openScreen(null));
            InGame.backend("console Tester off");
            InGame.waitFor(() -> InGame.backendLog().contains("Tester may not use the console"), 10);
            if (console.isAllowed()) {
                SOCKET.reconnect();
                InGame.waitFor(() -> SOCKET.isAuthenticated() && !console.isAllowed(), 60);
            }
        }
    }

    @Test
    public void integrityRulesStartTheScanAndABlockOrderClosesTheGameAfterItsNotice() throws Exception {
        signedIn();
        InGame.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getName().equals("Welsaro Integrity")), 10);
        InGame.waitFor(() -> InGame.backendLog().contains("Integrity report from Tester"), 40);

        // A second game, started as stubs/run.sh starts it (with a boot class path added, which a
        // release build reports as an agent flag), signs in and gets the block order.
        File log = new File(InGame.DIR, "blocked.log");
        Process game = InGame.java("-Xbootclasspath/a:" + InGame.DIR, "net.minecraft.launchwrapper.Launch",
                "--tweakClass", "org.spongepowered.asm.launch.MixinTweaker", "--mixin", "mixins.welsaro.json",
                "--gameDir", new File(InGame.DIR, "blocked").getPath(), "--username", "Blocked")
                .redirectOutput(log).start();
        try {
            InGame.waitFor(() -> InGame.backendLog().contains("Blocked signed in"), 120);
            // The report must flag the boot class path argument as a high-severity agent entry.
            InGame.waitFor(() -> InGame.backendLog().contains("Integrity report from Blocked: flags [{\"severity\":\"high\","
                    + "\"type\":\"agent\",\"detail\":\"-Xbootclasspath/a:" + InGame.DIR), 40);
            // Blocks the second game with a reason, which that game then writes to its log.
            InGame.backend("block Blocked Blocked by the integrity test");
            InGame.waitFor(() -> read(log).contains("Closing the game: Blocked by the integrity test"), 20);
            long notice = System.currentTimeMillis();
            assertTrue(game.waitFor(30, TimeUnit.SECONDS));
            // The game must exit more than 4 s after logging the notice. "Stopping!" in its log
            // shows that it went through the game's own shutdown.
            assertTrue(System.currentTimeMillis() - notice > 4000);
            assertTrue(read(log).contains("Stopping!"));
        } finally {
            // Ends the second game even if an assertion failed.
            game.destroy();
        }
    }

    static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // A log that does not exist yet reads as empty, so the waits keep polling instead of
            // throwing.
            return "";
        }
    }
}
