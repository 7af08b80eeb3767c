package com.welsaro.g;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/** The voice engine's frames, mixing, volume and gain (VoiceChat), as plain logic. */
public class VoiceFramesTest {

    @Test
    public void framesCapTheirListenersAndBadOnesAreRefused() {
        // The peer in VoiceTest reads the layout; here: nearby mode, at most 255 listeners in the count byte.
        short[] pcm = new short[VoiceChat.FRAME_SAMPLES];
        // 300 listeners are given, but the count byte holds at most 255.
        ByteBuffer many = ByteBuffer.wrap(VoiceChat.encode(false, Collections.nCopies(300, new UUID(1, 2)), pcm));
        assertEquals(0, many.get());
        assertEquals(255, many.get() & 0xFF);
        // 2 header bytes, 255 UUIDs of 16 bytes and 640 PCM bytes: 2 + 4080 + 640 = 4722.
        assertEquals(2 + 255 * 16 + 640, many.capacity());

        // What the backend passes on: [speaker][pcm]. Wrong lengths throw, as SocketManager expects of bad frames.
        VoiceChat voice = new VoiceChat();
        // A 16-byte speaker plus 640 PCM bytes is the one accepted length.
        voice.receive(ByteBuffer.allocate(16 + 640));
        // Empty, shorter than a speaker, a bare speaker, one byte short, and one frame too long.
        for (int size : new int[] {0, 15, 16, 16 + 639, 16 + 1280}) {
            try {
                voice.receive(ByteBuffer.allocate(size));
                fail("a frame of " + size + " bytes was taken");
            } catch (RuntimeException expected) {
            }
        }
    }

    @Test
    public void mixingSumsSpeakersAtTheVolumeAndClipsAndGainGivesThePeakLevel() {
        short[] a = frame(1000, 30000, -30000);
        short[] b = frame(500, 10000, -10000);
        List<short[]> both = new ArrayList<>(Arrays.asList(a, b));
        // Sums clip to the 16-bit range: 30000 + 10000 gives 32767.
        assertArrayEquals(frame(1500, 32767, -32768), VoiceChat.mix(both, 1f));
        assertArrayEquals(frame(750, 20000, -20000), VoiceChat.mix(both, 0.5f));
        assertArrayEquals(frame(0, 0, 0), VoiceChat.mix(both, 0f));
        assertArrayEquals(frame(3000, 32767, -32768), VoiceChat.mix(Collections.singletonList(frame(1500, 20000, -20000)), 2f));

        short[] gained = frame(1000, 20000, -20000);
        // The peak after gain is returned as a fraction of 32768. 20000 * 2 clips to 32767, close
        // to 1, and 4000 * 0.5 gives 2000 / 32768.
        assertEquals(1f, VoiceChat.applyGain(gained, 2f), 0.001f);
        assertArrayEquals(frame(2000, 32767, -32768), gained);
        short[] quiet = frame(1000, 4000, -2000);
        assertEquals(2000 / 32768f, VoiceChat.applyGain(quiet, 0.5f), 1e-6f);
        assertArrayEquals(frame(500, 2000, -1000), quiet);
    }

    /** A frame of the value, with the two others at its first samples. */
    private static short[] frame(int value, int first, int second) {
        short[] out = new short[VoiceChat.FRAME_SAMPLES];
        Arrays.fill(out, (short) value);
        out[0] = (short) first;
        out[1] = (short) second;
        return out;
    }
}
