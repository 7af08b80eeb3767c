package com.welsaro.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Voice and party: the game's client (Tester) and a raw WebSocket peer in one party on the backend
 * stand-in; the game talks through the stand-in microphone and listens through the stand-in speaker.
 */
@RunWith(InGame.class)
public class VoiceTest {

    /** A long name, so the HUD row that shows it speaking is wider than the empty HUD. */
    static final String PEER = "Voice_Peer_With_A_Long_Name";
    static final UUID PEER_ID = UUID.nameUUIDFromBytes(("OfflinePlayer:" + PEER).getBytes(StandardCharsets.UTF_8));
    static final File MIC = new File(InGame.DIR, "mic.pcm").getAbsoluteFile();
    static final File SPEAKER = new File(InGame.DIR, "speaker.pcm").getAbsoluteFile();
    static Peer peer;
    static cm hud;

    /** The other player: signs in like a client and keeps the voice frames it receives. */
    static final class Peer extends WebSocketClient {
        final List<byte[]> frames = new CopyOnWriteArrayList<>();

        Peer(String url) throws Exception {
            super(new URI(url));
        }

        @Override public void onOpen(ServerHandshake handshake) { }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception e) { }

        @Override
        public void onMessage(String text) {
            if (text.contains("\"auth_challenge\"")) {
                String serverId = text.replaceAll(".*\"serverId\":\"([^\"]*)\".*", "$1");
                send("{\"type\":\"join\",\"data\":{\"name\":\"" + PEER + "\",\"uuid\":\"\",\"serverId\":\"" + serverId + "\"}}");
            }
        }

        @Override
        public void onMessage(ByteBuffer frame) {
            byte[] bytes = new byte[frame.remaining()];
            frame.get(bytes);
            frames.add(bytes);
        }

        /** Speaks one frame to the game's player, in party mode. */
        void speak(byte[] pcm) {
            UUID to = hs.self();
            send(ByteBuffer.allocate(18 + pcm.length).put((byte) 1).put((byte) 1)
                    .putLong(to.getMostSignificantBits()).putLong(to.getLeastSignificantBits()).put(pcm).array());
        }

        /** True when a frame from the game's player carried this PCM. */
        boolean heard(byte[] pcm) {
            UUID from = hs.self();
            for (byte[] frame : frames) {
                ByteBuffer in = ByteBuffer.wrap(frame);
                if (new UUID(in.getLong(), in.getLong()).equals(from)
                        && Arrays.equals(Arrays.copyOfRange(frame, 16, frame.length), pcm)) {
                    return true;
                }
            }
            return false;
        }
    }

    @BeforeClass
    public static void connect() throws Exception {
        Files.write(MIC.toPath(), new byte[0]);
        Files.write(SPEAKER.toPath(), new byte[0]);
        System.setProperty("stubs.sound.microphone", MIC.getPath());
        System.setProperty("stubs.sound.speaker", SPEAKER.getPath());
        hud = d.INSTANCE.getModuleManager().get(cm.class);
        InGame.run(() -> {
            ((dp) setting("Talk To")).set("Party Only");
            ((dp) setting("Mode")).set("Voice Activation");
            ((dp) setting("Microphone")).set("Stand-in Microphone");
            ((dp) setting("Speakers")).set("Stand-in Speaker");
        });
        peer = new Peer(a.SERVER_URL);
        peer.connectBlocking();
    }

    @AfterClass
    public static void disconnect() throws Exception {
        peer.closeBlocking();
        InGame.run(() -> {
            for (dr setting : hud.getSettings()) setting.reset();
        });
        System.clearProperty("stubs.sound.microphone");
        System.clearProperty("stubs.sound.speaker");
    }

    @Before
    public void formParty() throws Exception {
        InGame.waitFor(() -> d.INSTANCE.getSocketManager().isAuthenticated() && InGame.backendLog().contains(PEER + " signed in"), 30);
        InGame.backend("party Tester " + PEER);
        InGame.waitFor(() -> names().equals(Arrays.asList("Tester", PEER)), 10);
    }

    @After
    public void leaveParty() throws Exception {
        InGame.backend("party " + PEER);
        InGame.waitFor(() -> names().size() < 2, 10);
    }

    @Test
    public void partyFromTheBackendPassesVoiceBothWaysAndClearsOnDisconnect() throws Exception {
        // The peer speaks: the game plays its samples, unchanged at volume 100, and the HUD shows it.
        byte[] said = noise(1, 12000, 1);
        InGame.waitFor(() -> {
            peer.speak(said);
            return contains(SPEAKER, said) && d.INSTANCE.getVoiceManager().isSpeaking(PEER_ID) && hudWidth() > 70;
        }, 30);

        // The game's microphone reads samples: they arrive at the peer.
        sayUntilHeard(noise(10, 12000, 2));

        // Losing the connection ends the party on our side.
        InGame.backend("ban Tester");
        InGame.waitFor(() -> d.INSTANCE.getPartyManager().getMembers().isEmpty(), 10);
        InGame.backend("unban Tester");
        d.INSTANCE.getSocketManager().reconnect();
        InGame.waitFor(() -> d.INSTANCE.getSocketManager().isAuthenticated(), 20);
    }

    @Test
    public void voiceActivationPushToTalkMuteAndDeafenGateTheSamples() throws Exception {
        iv voice = d.INSTANCE.getVoiceManager();
        // Voice activation (level 12 of 100): samples below it stay home, louder ones go.
        sayUntilHeard(noise(10, 12000, 9));
        byte[] quiet = noise(10, 3000, 3);
        byte[] loud = noise(10, 12000, 4);
        append(quiet);
        Thread.sleep(1000);
        sayUntilHeard(loud);
        assertFalse(peer.heard(Arrays.copyOf(quiet, 640)));

        // Push to talk with its key up: nothing goes.
        InGame.run(() -> ((dp) setting("Mode")).set("Push to Talk"));
        byte[] unheld = noise(10, 12000, 5);
        append(unheld);
        Thread.sleep(2000);
        assertFalse(peer.heard(Arrays.copyOf(unheld, 640)));
        InGame.run(() -> ((dp) setting("Mode")).set("Voice Activation"));

        // The mute key toggles, except while a screen takes the keys; muted samples never go.
        InGame.run(() -> {
            ((do_) setting("Mute Key")).set(77);
            ((do_) setting("Deafen Key")).set(78);
        });
        d.post(new as(77, true));
        assertFalse(voice.isMuted());
        d.post(new as(77, false));
        assertTrue(voice.isMuted());
        byte[] muted = noise(10, 12000, 6);
        append(muted);
        Thread.sleep(1000);
        d.post(new as(77, false));
        assertFalse(voice.isMuted());
        sayUntilHeard(noise(10, 12000, 7));
        assertFalse(peer.heard(Arrays.copyOf(muted, 640)));

        // Deafened: the peer is neither played nor shown speaking.
        d.post(new as(78, false));
        assertTrue(voice.isDeafened());
        Thread.sleep(500);
        long played = SPEAKER.length();
        for (int i = 0; i < 20; i++) {
            peer.speak(noise(1, 12000, 8));
            Thread.sleep(20);
        }
        Thread.sleep(500);
        assertEquals(played, SPEAKER.length());
        assertFalse(voice.isSpeaking(PEER_ID));
        d.post(new as(78, false));
        assertFalse(voice.isDeafened());
    }

    static dr setting(String name) {
        for (dr setting : hud.getSettings()) {
            if (setting.getName().equals(name)) return setting;
        }
        throw new AssertionError(name);
    }

    static List<String> names() {
        List<String> out = new ArrayList<>();
        for (ex.Member member : d.INSTANCE.getPartyManager().getMembers()) out.add(member.name);
        return out;
    }

    static int hudWidth() {
        try {
            return InGame.call(hud::getWidth);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Frames of 16-bit little-endian noise within +-amplitude. */
    static byte[] noise(int frames, int amplitude, long seed) {
        Random random = new Random(seed);
        ByteBuffer out = ByteBuffer.allocate(frames * 640).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        while (out.hasRemaining()) out.putShort((short) (random.nextInt(2 * amplitude + 1) - amplitude));
        return out.array();
    }

    /**
     * Says the samples into the microphone once a second (it records only while open) until the
     * peer has heard their first frame.
     */
    static void sayUntilHeard(byte[] pcm) throws InterruptedException {
        long[] said = {0};
        InGame.waitFor(() -> {
            if (System.currentTimeMillis() - said[0] > 1000) {
                append(pcm);
                said[0] = System.currentTimeMillis();
            }
            return peer.heard(Arrays.copyOf(pcm, 640));
        }, 30);
    }

    /** What the microphone hears next. */
    static void append(byte[] pcm) {
        try {
            Files.write(MIC.toPath(), pcm, StandardOpenOption.APPEND);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean contains(File file, byte[] frame) {
        try {
            byte[] all = Files.readAllBytes(file.toPath());
            for (int at = 0; at + frame.length <= all.length; at += 640) {
                if (Arrays.equals(Arrays.copyOfRange(all, at, at + frame.length), frame)) return true;
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
