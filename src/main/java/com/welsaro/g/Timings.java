package com.welsaro.g;

import java.util.Locale;

/**
 * A small frame profiler: callers time sections of the frame with {@link #start()} and
 * {@link #end}, the frame hook counts frames, and {@link #summary()} reports per-frame averages
 * since the previous summary.
 */
public final class Timings {

    public enum Section {
        SCREEN, HUD, NOTIFICATIONS, COSMETICS
    }

    private static final long[] totals = new long[Section.values().length];
    private static int frames;
    private static long since = System.nanoTime();

    private Timings() {
    }

    /**
     * Not synchronized: it only reads the clock and hands the value back to end().
     */
    public static long start() {
        return System.nanoTime();
    }

    public static synchronized void end(Section section, long start) {
        totals[section.ordinal()] += System.nanoTime() - start;
    }

    public static synchronized void frame() {
        frames++;
    }

    /** For example "120 frames, 8.33 ms/frame (120 fps), SCREEN 0.00 ms, HUD 0.41 ms, ...". */
    public static synchronized String summary() {
        long now = System.nanoTime();
        // At least 1, so a summary with no frames still divides; the section figures are then
        // totals, not averages.
        int count = Math.max(1, frames);
        // Example: 120 frames over 1 s gives 8.33 ms per frame and 120 fps.
        double frameMs = (now - since) / 1e6 / count;
        StringBuilder out = new StringBuilder(String.format(Locale.ROOT, "%d frames, %.2f ms/frame (%.0f fps)",
                frames, frameMs, frameMs > 0 ? 1000.0 / frameMs : 0.0));
        for (Section section : Section.values()) {
            out.append(String.format(Locale.ROOT, ", %s %.2f ms", section, totals[section.ordinal()] / 1e6 / count));
            // Each summary clears the totals, so the next one covers only the time after this
            // call.
            totals[section.ordinal()] = 0L;
        }
        frames = 0;
        since = now;
        return out.toString();
    }
}
