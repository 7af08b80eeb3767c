package com.welsaro.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Voice and party: the game's player (Tester) and a raw WebSocket peer in one party on the backend
 * stand-in; the game talks through the stand-in microphone and listens through the stand-in speaker.
 */
@RunWith(InGame.class)
public class VoiceTest {

    /** A long name, so the HUD row showing it speaking is wider than the empty HUD. */
    static final String PEER = "Voice_Peer_With_A_Long_Name";
    static final UUID PEER_ID = AccountManager.offlineUuid(PEER);
    static final File MIC = new File(InGame.DIR, "mic.pcm").getAbsoluteFile();
    static final File SPEAKER = new File(InGame.DIR, "speaker.pcm").getAbsoluteFile();
    static Peer peer;
    static VoiceHud hud;
    /** The module's settings before the test, put back after it. */
    static final List<com.google.gson.JsonElement> saved = new java.util.ArrayList<>();

    /** Speaks a frame to the game's player: [party mode][1 listener][listener][pcm]. */
    static void speak(byte[] pcm) {
        // 1 + 1 + 656 = 658 bytes. The listener is this player's UUID, the same bytes frame() puts
        // first.
        peer.send(ByteBuffer.allocate(658).put((byte) 1).put((byte) 1).put(frame(pcm)).array());
    }

    /** True when the game's player sent the first frame of the samples ([speaker][pcm] here). */
    static boolean heard(byte[] pcm) {
        // Matches any frame the peer has received so far, not just the latest.
        return peer.frames.stream().anyMatch(frame -> Arrays.equals(frame, frame(pcm)));
    }

    static byte[] frame(byte[] pcm) {
        // Only the first 640 bytes of the samples, one frame, are used.
        UUID self = PlayerIdentity.self();
        return ByteBuffer.allocate(656).putLong(self.getMostSignificantBits()).putLong(self.getLeastSignificantBits())
                .put(pcm, 0, 640).array();
    }

    @BeforeClass
    public static void connect() throws Exception {
        // Both files start empty, so the microphone reads and played() see only this run's bytes.
        Files.write(MIC.toPath(), new byte[0]);
        Files.write(SPEAKER.toPath(), new byte[0]);
        System.setProperty("stubs.sound.microphone", MIC.getPath());
        System.setProperty("stubs.sound.speaker", SPEAKER.getPath());
        hud = Welsaro.INSTANCE.getModuleManager().get(VoiceHud.class);
        // Saved in order and restored by position in disconnect, which relies on getSettings
        // keeping that order.
        for (Setting setting : hud.getSettings()) {
            saved.add(setting.toJson());
        }
        set("Talk To", "Party Only");
        set("Mode", "Voice Activation");
        set("Microphone", "Stand-in Microphone");
        set("Speakers", "Stand-in Speaker");
        peer = new Peer(PEER);
    }

    @AfterClass
    public static void disconnect() throws Exception {
        peer.closeBlocking();
        InGame.run(() -> {
            int i = 0;
            for (Setting setting : hud.getSettings()) {
                setting.fromJson(saved.get(i++));
            }
        });
        System.clearProperty("stubs.sound.microphone");
        System.clearProperty("stubs.sound.speaker");
    }

    @Before
    public void formParty() throws Exception {
        // Both this player and the peer must be signed in before the backend can form the party.
        InGame.waitFor(() -> Welsaro.INSTANCE.getSocketManager().isAuthenticated() && InGame.backendLog().contains(PEER + " signed in"), 30);
        InGame.backend("party Tester " + PEER);
        // The member list must hold exactly these two, in this order.
        InGame.waitFor(() -> names().equals(Arrays.asList("Tester", PEER)), 10);
    }

    @After
    public void leaveParty() throws Exception {
        InGame.backend("party " + PEER);
        // Listing only the peer breaks the party, leaving fewer than two members.
        InGame.waitFor(() -> names().size() < 2, 10);
    }

    @Test
    public void partyFromTheBackendPassesVoiceBothWaysAndClearsOnDisconnect() throws Exception {
        // The peer speaks: the game plays its samples, unchanged at volume 100, and the HUD shows it.
        byte[] said = noise(1, 12000, 1);
        // Sends a frame on every poll until the game has played it, shows the peer speaking and
        // the HUD has grown past 70.
        InGame.waitFor(() -> {
            speak(said);
            return played(said) && Welsaro.INSTANCE.getVoiceManager().isSpeaking(PEER_ID) && call(hud::getWidth) > 70;
        }, 30);
        // The game's microphone reads samples: they arrive at the peer.
        sayUntilHeard(noise(10, 12000, 2));

        // Losing the connection ends the party on our side.
        InGame.backend("ban Tester");
        // The ban cuts this player's connection, and the party list must empty.
        InGame.waitFor(() -> Welsaro.INSTANCE.getPartyManager().getMembers().isEmpty(), 10);
        InGame.backend("unban Tester");
        InGame.waitFor(() -> InGame.backendLog().contains("Unbanned Tester"), 10);
        // Reconnects after the unban so the following tests start authenticated.
        Welsaro.INSTANCE.getSocketManager().reconnect();
        InGame.waitFor(() -> Welsaro.INSTANCE.getSocketManager().isAuthenticated(), 20);
    }

    @Test
    public void voiceActivationPushToTalkMuteAndDeafenGateTheSamples() throws Exception {
        VoiceChat voice = Welsaro.INSTANCE.getVoiceManager();
        // Voice activation (level 12 of 100): samples below it stay home, louder ones go.
        sayUntilHeard(noise(10, 12000, 3));
        // The loud samples after the quiet ones are only heard once the quiet ones were read, so
        // the check below is meaningful.
        byte[] quiet = noise(10, 3000, 4);
        append(quiet);
        Thread.sleep(1000);
        sayUntilHeard(noise(10, 12000, 5));
        assertFalse(heard(quiet));

        // Push to talk with its key up: nothing goes.
        set("Mode", "Push to Talk");
        byte[] unheld = noise(10, 12000, 6);
        append(unheld);
        // Nothing should arrive, so there is nothing to wait for and a fixed pause is used.
        Thread.sleep(2000);
        assertFalse(heard(unheld));
        set("Mode", "Voice Activation");

        // The mute key toggles, except while a screen takes the keys; muted samples never go.
        InGame.run(() -> {
            ((KeySetting) setting("Mute Key")).set(77);
            ((KeySetting) setting("Deafen Key")).set(78);
        });
        // Pressing does nothing; the toggle happens on release.
        Welsaro.post(new KeyEvent(77, true));
        assertFalse(voice.isMuted());
        Welsaro.post(new KeyEvent(77, false));
        assertTrue(voice.isMuted());
        byte[] muted = noise(10, 12000, 7);
        append(muted);
        Thread.sleep(1000);
        // A second release unmutes.
        Welsaro.post(new KeyEvent(77, false));
        sayUntilHeard(noise(10, 12000, 8));
        assertFalse(heard(muted));

        // Deafened: the peer is neither played nor shown speaking.
        Welsaro.post(new KeyEvent(78, false));
        assertTrue(voice.isDeafened());
        Thread.sleep(500);
        // The speaker file length before the peer speaks; it must not grow while deafened.
        long length = SPEAKER.length();
        for (int i = 0; i < 20; i++, Thread.sleep(20)) speak(noise(1, 12000, 9));
        Thread.sleep(500);
        assertEquals(length, SPEAKER.length());
        assertFalse(voice.isSpeaking(PEER_ID));
        // Releasing the deafen key again undeafens.
        Welsaro.post(new KeyEvent(78, false));
        assertFalse(voice.isDeafened());
    }

    static Setting setting(String name) {
        return hud.getSettings().stream().filter(s -> s.getName().equals(name)).findFirst().get();
    }

    static void set(String name, String value) throws Exception {
        InGame.run(() -> ((ModeSetting) setting(name)).set(value));
    }

    static List<String> names() {
        return Welsaro.INSTANCE.getPartyManager().getMembers().stream().map(m -> m.name).collect(Collectors.toList());
    }

    static <T> T call(java.util.concurrent.Callable<T> task) {
        try {
            return InGame.call(task);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Frames of 16-bit little-endian noise within +-amplitude. */
    static byte[] noise(int frames, int amplitude, long seed) {
        // The fixed seed repeats the same bytes on each call with it, so sent and heard frames
        // compare exactly. nextInt(2a + 1) - a spans -a to a, e.g. -12000 to 12000.
        Random random = new Random(seed);
        ByteBuffer out = ByteBuffer.allocate(frames * 640).order(ByteOrder.LITTLE_ENDIAN);
        while (out.hasRemaining()) out.putShort((short) (random.nextInt(2 * amplitude + 1) - amplitude));
        return out.array();
    }

    /** Says the samples once a second (the microphone records only while open) until the peer hears them. */
    static void sayUntilHeard(byte[] pcm) throws InterruptedException {
        long[] said = {0};
        InGame.waitFor(() -> {
            // Appends again once a second until the peer has received the first frame.
            if (System.currentTimeMillis() - said[0] > 1000) {
                append(pcm);
                said[0] = System.currentTimeMillis();
            }
            return heard(pcm);
        }, 30);
    }

    static void append(byte[] pcm) {
        try {
            Files.write(MIC.toPath(), pcm, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static boolean played(byte[] frame) {
        try {
            // ISO-8859-1 maps each byte to one char, so contains finds the frame's bytes anywhere
            // in the file.
            return new String(Files.readAllBytes(SPEAKER.toPath()), ISO_8859_1).contains(new String(frame, ISO_8859_1));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
