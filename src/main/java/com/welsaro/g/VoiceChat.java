package com.welsaro.g;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * Voice chat engine. The microphone is captured in 20 ms frames of plain 16-bit PCM (no codec)
 * and sent over the backend socket; frames from other players are mixed per speaker and played.
 *
 * <p>Binary frames, UUIDs as two big-endian longs, PCM as 320 signed 16-bit little-endian
 * samples (16 kHz mono):
 * outgoing {@code [mode: 0 nearby, 1 party][listener count][listener UUIDs][pcm]},
 * incoming {@code [speaker UUID][pcm]}.
 */
public final class VoiceChat {

    /** 16 kHz, 16-bit signed, mono, little-endian: the microphone format. */
    public static final AudioFormat FORMAT = new AudioFormat(16000f, 16, 1, true, false);
    /** The speakers play what the microphones record, so the formats are the same. */
    public static final AudioFormat OUTPUT_FORMAT = FORMAT;

    /**
     * 320 samples at 16 kHz is 20 ms; encode, receive and mix all rely on this frame size.
     */
    static final int FRAME_SAMPLES = 320;
    static final int FRAME_BYTES = FRAME_SAMPLES * 2;
    /** Nearby players within this many blocks hear you in proximity mode. */
    private static final double RANGE = 32.0;
    private static final long SPEAKING_MS = 300L;
    /** Frames queued per speaker beyond this (160 ms) drop the oldest, so delay cannot grow. */
    private static final int MAX_QUEUED = 8;

    private volatile VoiceHud settings;
    /**
     * These flags are written by onTick and onKey and read by the capture and playback threads,
     * hence volatile.
     */
    private volatile boolean active;
    private volatile boolean talkHeld;
    private volatile boolean muted;
    private volatile boolean deafened;
    private volatile Map<UUID, String> nearby = Collections.emptyMap();
    private volatile List<UUID> listeners = Collections.emptyList();

    /**
     * Written by the capture thread and by receive(), read by isSpeaking(), so it is a concurrent
     * map.
     */
    private final Map<UUID, Long> lastHeard = new ConcurrentHashMap<>();
    /** Received frames waiting to be played, per speaker; guarded by itself. */
    private final Map<UUID, Deque<short[]>> queues = new LinkedHashMap<>();
    /**
     * Set once and never cleared, so both audio threads start only once and afterwards just idle
     * while voice is off.
     */
    private Thread capture;

    /** Voice runs while the voice module is on and the backend has accepted us. */
    public boolean isActive() {
        return active;
    }

    public boolean isProximity() {
        VoiceHud s = settings;
        return s != null && s.isProximity();
    }

    /** True while frames from this player (or our own outgoing ones) arrived in the last 300 ms. */
    public boolean isSpeaking(UUID uuid) {
        Long at = uuid == null ? null : lastHeard.get(uuid);
        return at != null && System.currentTimeMillis() - at < SPEAKING_MS;
    }

    /** Players in range, by UUID, as of the last tick. */
    public Map<UUID, String> getNearbyNames() {
        return nearby;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isDeafened() {
        return deafened;
    }

    /** Takes what needs the game thread: settings, the push-to-talk key and who listens. */
    @Subscribe
    public void onTick(TickEvent event) {
        VoiceHud s = Welsaro.INSTANCE.getModuleManager().get(VoiceHud.class);
        settings = s;
        // When inactive the listener and nearby lists are emptied, so the capture thread has
        // nobody left to send to.
        active = s != null && s.isEnabled() && Welsaro.INSTANCE.getSocketManager().isAuthenticated();
        if (!active) {
            talkHeld = false;
            nearby = Collections.emptyMap();
            listeners = Collections.emptyList();
            return;
        }
        talkHeld = s.isPushToTalkHeld();
        nearby = nearbyPlayers();
        List<UUID> to = new ArrayList<>();
        if (s.isProximity()) {
            to.addAll(nearby.keySet());
        } else {
            UUID self = PlayerIdentity.self();
            // Party mode sends to every other member, skipping members without a UUID and
            // ourselves.
            for (Party.Member m : Welsaro.INSTANCE.getPartyManager().getMembers()) {
                if (m.uuid != null && !m.uuid.equals(self)) to.add(m.uuid);
            }
        }
        listeners = to;
        if (capture == null) {
            capture = daemon(this::captureLoop, "Welsaro Voice Capture");
            daemon(this::playbackLoop, "Welsaro Voice Playback");
        }
    }

    /** The mute and deafen keys toggle, except while a screen takes the typing. */
    @Subscribe
    public void onKey(KeyEvent event) {
        VoiceHud s = Welsaro.INSTANCE.getModuleManager().get(VoiceHud.class);
        if (s == null || event.isScreenOpen()) {
            return;
        }
        // The keys are checked separately, so one key bound to both toggles mute and deafen
        // together.
        if (s.isMuteKey(event.getKey())) muted = !muted;
        if (s.isDeafenKey(event.getKey())) deafened = !deafened;
    }

    private static Map<UUID, String> nearbyPlayers() {
        Platform platform = Welsaro.platform();
        PlayerSnapshot me = platform.inWorld() ? platform.player() : null;
        Map<UUID, String> out = new LinkedHashMap<>();
        if (me == null) {
            return out;
        }
        for (OtherPlayer other : platform.otherPlayers()) {
            double dx = other.x - me.x(), dy = other.y - me.y(), dz = other.z - me.z();
            // Squared distances are compared, so no square root is needed: 32 blocks means 1024.
            if (dx * dx + dy * dy + dz * dz <= RANGE * RANGE) out.put(other.id, other.name);
        }
        return out;
    }

    // ---- sending ----

    private void captureLoop() {
        TargetDataLine line = null;
        String device = null;
        String lastError = null;
        byte[] buffer = new byte[FRAME_BYTES];
        while (true) {
            // Settings are read once per pass, so one frame uses a single snapshot.
            VoiceHud s = settings;
            // Muted or deafened closes the microphone as well as stopping the frames.
            boolean want = active && !muted && !deafened && s != null;
            try {
                // With want false the condition stops before reading s, which may then be null.
                if (line != null && (!want || !s.inputDevice().equals(device))) {
                    line.close();
                    line = null;
                }
                if (!want) {
                    Thread.sleep(50);
                    continue;
                }
                if (line == null) {
                    device = s.inputDevice();
                    line = (TargetDataLine) AudioDevices.open(device, TargetDataLine.class, FORMAT);
                    // A line buffer of four frames, 80 ms.
                    line.open(FORMAT, FRAME_BYTES * 4);
                    line.start();
                }
                // read blocks until a frame is full; a short read is dropped rather than sent as a
                // partial frame.
                if (line.read(buffer, 0, FRAME_BYTES) < FRAME_BYTES) {
                    continue;
                }
                short[] pcm = toSamples(ByteBuffer.wrap(buffer));
                float level = applyGain(pcm, s.micGain());
                // Voice activation compares the frame's peak after gain with the threshold;
                // push-to-talk uses the key state from the last tick.
                boolean talk = s.isVoiceActivation() ? level >= s.activationLevel() : talkHeld;
                if (talk) {
                    UUID self = PlayerIdentity.self();
                    // Our own UUID is marked even when there is nobody to send to, so the overlay
                    // still shows us speaking.
                    if (self != null) lastHeard.put(self, System.currentTimeMillis());
                    List<UUID> to = listeners;
                    if (!to.isEmpty()) {
                        // The party flag is the opposite of proximity: 1 for party, 0 for nearby.
                        Welsaro.INSTANCE.getSocketManager().sendBinary(encode(!s.isProximity(), to, pcm));
                    }
                }
            } catch (InterruptedException e) {
                return;
            } catch (LineUnavailableException | RuntimeException e) {
                // No usable microphone: try again in 5 s, logging only a new reason.
                if (!e.toString().equals(lastError)) Welsaro.LOGGER.warn("Voice microphone unavailable: {}", e.toString());
                lastError = e.toString();
                if (line != null) line.close();
                line = null;
                // An interrupt during the wait ends the thread.
                if (!pause(5000)) return;
            }
        }
    }

    /** Applies the gain in place, clipping to 16 bits, and returns the peak level (0 to 1). */
    static float applyGain(short[] pcm, float gain) {
        int peak = 0;
        for (int i = 0; i < pcm.length; i++) {
            // Example: sample 20000 at gain 2.0 gives 40000, clipped to 32767.
            pcm[i] = clip(Math.round(pcm[i] * gain));
            // The peak is taken after clipping, so it never exceeds 32768; a full-scale -32768
            // gives exactly 1.0.
            peak = Math.max(peak, Math.abs((int) pcm[i]));
        }
        return peak / 32768f;
    }

    static byte[] encode(boolean party, List<UUID> to, short[] pcm) {
        // The count is one byte, so at most 255 listeners are written and any others are left out.
        int count = Math.min(to.size(), 255);
        // Two header bytes, 16 per UUID and 640 PCM bytes: 3 listeners give 690.
        ByteBuffer out = ByteBuffer.allocate(2 + count * 16 + pcm.length * 2);
        out.put((byte) (party ? 1 : 0)).put((byte) count);
        for (int i = 0; i < count; i++) {
            out.putLong(to.get(i).getMostSignificantBits()).putLong(to.get(i).getLeastSignificantBits());
        }
        // UUIDs stay big-endian, the ByteBuffer default; only the samples switch to little-endian.
        out.order(ByteOrder.LITTLE_ENDIAN);
        for (short sample : pcm) out.putShort(sample);
        return out.array();
    }

    // ---- receiving ----

    /** Decodes one incoming frame and queues it for its speaker; a malformed frame throws. */
    public void receive(ByteBuffer data) {
        // The slice reads from the current position without moving the caller's buffer.
        ByteBuffer in = data.slice();
        // Fewer than 16 bytes throws BufferUnderflowException here.
        UUID speaker = new UUID(in.getLong(), in.getLong());
        // Checked before the active and deafened test, so a bad frame throws even when it would be
        // discarded; mix relies on every queued frame having exactly 320 samples.
        if (in.remaining() != FRAME_BYTES) {
            throw new IllegalArgumentException("voice frame of " + in.remaining() + " PCM bytes");
        }
        short[] pcm = toSamples(in);
        if (!active || deafened) {
            return;
        }
        lastHeard.put(speaker, System.currentTimeMillis());
        synchronized (queues) {
            Deque<short[]> queue = queues.get(speaker);
            if (queue == null) queues.put(speaker, queue = new ArrayDeque<>());
            // Dropping the oldest frame keeps at most 160 ms of one speaker's audio waiting after
            // a stall.
            if (queue.size() >= MAX_QUEUED) queue.poll();
            queue.add(pcm);
        }
    }

    private void playbackLoop() {
        SourceDataLine line = null;
        String device = null;
        String lastError = null;
        while (true) {
            VoiceHud s = settings;
            // Mute does not stop playback; only deafen does.
            boolean want = active && !deafened && s != null;
            try {
                if (line != null && (!want || !s.outputDevice().equals(device))) {
                    line.close();
                    line = null;
                }
                List<short[]> frames = new ArrayList<>();
                synchronized (queues) {
                    // One frame per speaker each turn; speakers with nothing left are dropped.
                    for (Iterator<Deque<short[]>> it = queues.values().iterator(); it.hasNext(); ) {
                        Deque<short[]> queue = it.next();
                        if (want) frames.add(queue.poll());
                        // While voice is off or deafened every queue is discarded unplayed, so old
                        // audio is not heard once it comes back.
                        if (!want || queue.isEmpty()) it.remove();
                    }
                }
                // This also covers want false: nothing was taken, so the code below never reads a
                // null s.
                if (frames.isEmpty()) {
                    Thread.sleep(5);
                    continue;
                }
                if (line == null) {
                    device = s.outputDevice();
                    line = (SourceDataLine) AudioDevices.open(device, SourceDataLine.class, OUTPUT_FORMAT);
                    // Eight frames, 160 ms of buffer; write() blocks while it is full, which paces
                    // this loop to real time.
                    line.open(OUTPUT_FORMAT, FRAME_BYTES * 8);
                    line.start();
                }
                short[] mixed = mix(frames, s.outputVolume());
                ByteBuffer out = ByteBuffer.allocate(FRAME_BYTES).order(ByteOrder.LITTLE_ENDIAN);
                for (short sample : mixed) out.putShort(sample);
                line.write(out.array(), 0, FRAME_BYTES);
            } catch (InterruptedException e) {
                return;
            } catch (LineUnavailableException | RuntimeException e) {
                if (!e.toString().equals(lastError)) Welsaro.LOGGER.warn("Voice speakers unavailable: {}", e.toString());
                lastError = e.toString();
                if (line != null) line.close();
                line = null;
                if (!pause(5000)) return;
            }
        }
    }

    /** Sums the speakers' frames at the given volume, clipping to 16 bits. */
    static short[] mix(List<short[]> frames, float volume) {
        short[] out = new short[FRAME_SAMPLES];
        for (int i = 0; i < FRAME_SAMPLES; i++) {
            float sum = 0f;
            // Summed in float and clipped once, so two loud speakers saturate instead of wrapping
            // around.
            for (short[] frame : frames) sum += frame[i];
            out[i] = clip(Math.round(sum * volume));
        }
        return out;
    }

    private static short[] toSamples(ByteBuffer in) {
        // Sets the byte order on the given buffer itself; an odd trailing byte is left unread.
        in.order(ByteOrder.LITTLE_ENDIAN);
        short[] pcm = new short[in.remaining() / 2];
        for (int i = 0; i < pcm.length; i++) pcm[i] = in.getShort();
        return pcm;
    }

    private static short clip(int value) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
    }

    /**
     * Returns false on interrupt so the calling loop can end.
     */
    private static boolean pause(long ms) {
        try {
            Thread.sleep(ms);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    private static Thread daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        // Daemon threads do not keep the JVM running at exit, and these loops never end by
        // themselves.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
