package com.welsaro.g;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public final class AudioDevices {

    public static final String DEFAULT = "System Default";

    private static final long CACHE_MS = 3000L;
    private static List<String> inputs = Collections.singletonList(DEFAULT);
    private static List<String> outputs = Collections.singletonList(DEFAULT);
    private static long inputsAt;
    private static long outputsAt;

    private AudioDevices() {
    }

    /**
     * Rescans at most every 3000 ms. The first call always scans, because the timestamp starts at
     * 0.
     */
    public static synchronized List<String> inputs() {
        if (System.currentTimeMillis() - inputsAt > CACHE_MS) {
            inputs = scan(new DataLine.Info(TargetDataLine.class, VoiceChat.FORMAT));
            inputsAt = System.currentTimeMillis();
        }
        return inputs;
    }

    public static synchronized List<String> outputs() {
        if (System.currentTimeMillis() - outputsAt > CACHE_MS) {
            outputs = scan(new DataLine.Info(SourceDataLine.class, VoiceChat.OUTPUT_FORMAT));
            outputsAt = System.currentTimeMillis();
        }
        return outputs;
    }

    /**
     * "System Default" always comes first, and every name appears only once. A mixer that throws
     * is skipped. If listing itself throws, the names found so far are kept.
     */
    private static List<String> scan(DataLine.Info info) {
        List<String> names = new ArrayList<>();
        names.add(DEFAULT);
        try {
            for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
                String name = mixerInfo.getName();
                if (name == null || name.isEmpty() || names.contains(name)) {
                    continue;
                }
                try {
                    if (AudioSystem.getMixer(mixerInfo).isLineSupported(info)) {
                        names.add(name);
                    }
                } catch (RuntimeException ignored) {
                }
            }
        } catch (RuntimeException ignored) {
        }
        return Collections.unmodifiableList(names);
    }

    /**
     * A null name, the default name, an unknown name or a mixer without a matching line all fall
     * back to the system default line. Names must match exactly. The line that is returned is not
     * yet opened.
     */
    public static Line open(String name, Class<? extends DataLine> lineClass, AudioFormat format)
            throws LineUnavailableException {
        DataLine.Info info = new DataLine.Info(lineClass, format);
        if (name != null && !DEFAULT.equals(name)) {
            for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
                if (name.equals(mixerInfo.getName())) {
                    Mixer mixer = AudioSystem.getMixer(mixerInfo);
                    if (mixer.isLineSupported(info)) {
                        return mixer.getLine(info);
                    }
                }
            }
        }
        return AudioSystem.getLine(info);
    }
}
