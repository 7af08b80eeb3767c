package com.welsaro.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Discord presence against stubs.discord.DiscordIpcStandIn and Spotify against the services stand-in. */
@RunWith(InGame.class)
public class IntegrationsTest {

    @Test
    public void discordPresenceFollowsTheGameStateAndOutlivesThePeer() throws Exception {
        Minecraft mc = Minecraft.func_71410_x();
        // Remembered so finally reloads a world only if one was loaded before.
        boolean hadWorld = mc.field_71441_e != null;
        Process peer = discord("discord.log");
        // This game's frames only: other games on the machine may find the same socket.
        String mine = "SET_ACTIVITY pid " + ManagementFactory.getRuntimeMXBean().getName().split("@")[0] + ": ";
        // The client must be connected to the peer before any state change is made.
        InGame.waitFor(() -> InGame.log("discord.log").contains("handshake from app 1190000000000000000"), 30);
        // Kept open for the whole block, so the join below has a listener to connect to.
        try (ServerSocket server = new ServerSocket(0)) {
            InGame.run(() -> mc.func_71403_a(null));
            InGame.run(() -> mc.func_147108_a(null));
            InGame.waitFor(() -> InGame.log("discord.log").contains(mine + "{\"details\":\"In the menus\""), 15);
            InGame.world();
            InGame.waitFor(() -> InGame.log("discord.log").contains(mine + "{\"details\":\"Playing singleplayer\""), 15);
            // A server's world: the game joins a listening server (the stand-in holds the connection).
            String address = "localhost:" + server.getLocalPort();
            InGame.run(() -> Welsaro.platform().connectToServer("Test", address, null));
            // The state carries the address exactly as it was passed to the join.
            InGame.waitFor(() -> InGame.log("discord.log").contains(
                    mine + "{\"details\":\"Playing multiplayer\",\"state\":\"" + address + "\""), 15);

            peer.destroy();
            // The old peer must be gone before a new one is started in its place.
            peer.waitFor();
            peer = discord("discord-again.log");
            // The client notices, tries again (every 20 s) and sends the activity anew.
            InGame.waitFor(() -> InGame.log("discord-again.log").contains(mine + "{\"details\":\"Playing multiplayer\""), 45);
        } finally {
            peer.destroy();
            InGame.run(() -> mc.func_71403_a(null));
            InGame.run(() -> mc.func_147108_a(null));
            if (hadWorld) InGame.world();
        }
    }

    @Test
    public void spotifySignsInWithPkceReadsAndControlsThePlayer() throws Exception {
        SpotifyClient spotify = Welsaro.INSTANCE.getSpotifyManager();
        SpotifyModule module = Welsaro.INSTANCE.getModuleManager().get(SpotifyModule.class);
        List<String> logged = new CopyOnWriteArrayList<>();
        // Captures log messages, because with no browser the authorize address appears only in the
        // log.
        AbstractAppender capture = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                logged.add(event.getMessage().getFormattedMessage());
            }
        };
        capture.start();
        ((Logger) Welsaro.LOGGER).addAppender(capture);
        String authorize;
        try {
            press(module, "Account"); // the Spotify mod's Connect button
            // Browser opens the authorize address in the browser; with none here it says which address.
            InGame.waitFor(() -> logged.toString().contains("https://accounts.spotify.com/authorize?"), 10);
            // (?s) lets .* span lines. The greedy leading .* picks the last logged address, which
            // ends at the first whitespace.
            authorize = logged.toString().replaceFirst("(?s).*(https://accounts.spotify.com/authorize\\?\\S*) .*", "$1");
        } finally {
            ((Logger) Welsaro.LOGGER).removeAppender(capture);
        }
        // A browser's speculative connection that sends nothing is dropped; the sign-in waits on.
        try (Socket idle = new Socket("127.0.0.1", SpotifyClient.CALLBACK_PORT)) {
            // The idle socket stays open for 10.5 s; the callback must still accept the real
            // request after it.
            Thread.sleep(10_500);
        }
        // The browser's part: the authorize page sends it to the loopback callback with the code.
        HttpURLConnection page = (HttpURLConnection) new URL(authorize).openConnection();
        // The redirect is not followed, so its Location can be requested separately as the
        // callback.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        HttpURLConnection callback = (HttpURLConnection) new URL(page.getHeaderField("Location")).openConnection();
        assertEquals(200, callback.getResponseCode());
        InGame.waitFor(spotify::isConnected, 10);

        try {
            module.setEnabled(true);
            InGame.waitFor(() -> spotify.getTrack() != null, 10);
            assertEquals("Night Drive", spotify.getTrack().title);
            assertEquals("The Stand-ins", spotify.getTrack().artist);
            assertFalse(spotify.getTrack().playing);
            // A free account may not control playback: the command is refused and nothing plays.
            press(module, "Play / Pause");
            InGame.waitFor(() -> InGame.log("services.log").contains("PUT api.spotify.com/v1/me/player/play"), 10);
            InGame.waitFor(() -> !spotify.getTrack().playing, 10);
            // The refused command must not have started playback.
            assertFalse(InGame.log("services.log").contains("now playing"));
            InGame.services("premium on"); // the test's own call makes the account a paid one
            InGame.waitFor(() -> InGame.log("services.log").contains("[spotify] premium on"), 10);
            press(module, "Play / Pause");
            InGame.waitFor(() -> InGame.log("services.log").contains("[spotify] now playing \"Night Drive\""), 10);
            press(module, "Next");
            // Next must both change the track and leave it playing.
            InGame.waitFor(() -> "Block by Block".equals(title(spotify)) && spotify.getTrack().playing, 10);
            assertEquals("Pixel Choir, Redstone", spotify.getTrack().artist);
            press(module, "Previous");
            InGame.waitFor(() -> "Night Drive".equals(title(spotify)), 10);
            press(module, "Play / Pause");
            InGame.waitFor(() -> InGame.log("services.log").contains("[spotify] now paused on \"Night Drive\""), 10);

            // Only the refresh token is kept: after a restart the access token is fetched with it.
            File kept = new File(InGame.DIR, "game/welsaro/spotify.json");
            File again = new File(InGame.DIR, "spotify-again");
            File revoked = new File(InGame.DIR, "spotify-revoked");
            again.mkdirs();
            revoked.mkdirs();
            Files.copy(kept.toPath(), new File(again, "spotify.json").toPath());
            Files.write(new File(revoked, "spotify.json").toPath(),
                    "{\"refreshToken\":\"unknown\"}".getBytes(StandardCharsets.UTF_8));
            // Separate clients with their own folders, so the module's client and its file stay
            // untouched.
            SpotifyClient restarted = new SpotifyClient(again);
            SpotifyClient signedOut = new SpotifyClient(revoked);
            restarted.setActive(true);
            signedOut.setActive(true);
            InGame.waitFor(() -> "Night Drive".equals(title(restarted)), 10);
            // A refresh token the service refuses signs out and forgets it.
            InGame.waitFor(() -> !signedOut.isConnected() && !new File(revoked, "spotify.json").exists(), 10);
            restarted.setActive(false);
            signedOut.setActive(false);
        } finally {
            module.setEnabled(false);
            // Pressed in finally so later tests start signed out.
            press(module, "Account"); // Disconnect
        }
        assertFalse(spotify.isConnected());
    }

    private static void press(Module module, String name) {
        for (Setting setting : module.getSettings()) {
            if (setting.getName().equals(name)) ((ButtonSetting) setting).run();
        }
    }

    private static String title(SpotifyClient spotify) {
        SpotifyClient.Track track = spotify.getTrack();
        // Null while no track has been read, so the waitFor conditions don't throw.
        return track == null ? null : track.title;
    }

    /** Starts the Discord stand-in where the client looks for it (the same search), its output in the log. */
    private static Process discord(String log) throws Exception {
        // The same class path as the tests, so the peer class is found.
        Process peer = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                "stubs.discord.DiscordIpcStandIn").redirectErrorStream(true)
                .redirectOutput(new File(InGame.DIR, log)).start();
        InGame.waitFor(() -> InGame.log(log).contains("listening on"), 20);
        return peer;
    }
}
