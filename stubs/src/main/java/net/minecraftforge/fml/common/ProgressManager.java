// Stand-in for Forge 1.8.9: the nested progress bars of the loading screen.
package net.minecraftforge.fml.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProgressManager {
    private static final List<ProgressBar> BARS = new ArrayList<ProgressBar>();

    public static synchronized ProgressBar push(String title, int steps) {
        ProgressBar bar = new ProgressBar(title, steps);
        BARS.add(bar);
        return bar;
    }

    public static synchronized void pop(ProgressBar bar) {
        // Removes even an unfinished bar, while Forge throws unless every step was taken.
        BARS.remove(bar);
    }

    /** The open bars, outermost first; a copy, so the splash thread can read it safely. */
    public static synchronized Iterator<ProgressBar> barIterator() {
        return new ArrayList<ProgressBar>(BARS).iterator();
    }

    public static class ProgressBar {
        private final String title;
        private final int steps;
        private volatile int step;
        private volatile String message = "";

        ProgressBar(String title, int steps) {
            this.title = title;
            this.steps = steps;
        }

        public void step(String message) {
            // No limit here; Forge throws once step has reached steps.
            this.step++;
            this.message = message;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public int getStep() {
            return step;
        }

        public int getSteps() {
            return steps;
        }
    }
}
