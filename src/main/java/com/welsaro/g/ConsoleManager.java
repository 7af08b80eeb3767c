package com.welsaro.g;

import java.util.ArrayList;
import java.util.List;

/** The backend console: whether we may use it, and the lines it has printed. */
public final class ConsoleManager {

    /** Oldest lines are dropped past this many. */
    private static final int MAX_LINES = 500;

    private final List<String> lines = new ArrayList<>();
    /**
     * Volatile, so isAllowed sees the latest value without taking the lock.
     */
    private volatile boolean allowed;

    /** Whether the auth result granted console access. */
    public boolean isAllowed() {
        return allowed;
    }

    public void onAuthenticated(boolean console) {
        allowed = console;
    }

    /** The link is gone: access ends and the output is cleared. */
    public synchronized void onDisconnected() {
        allowed = false;
        lines.clear();
    }

    public synchronized void add(List<String> output) {
        lines.addAll(output);
        if (lines.size() > MAX_LINES) {
            // Clearing the subList view drops the oldest lines in place: 520 lines lose the first
            // 20.
            lines.subList(0, lines.size() - MAX_LINES).clear();
        }
    }

    /** A copy of the lines, oldest first. */
    public synchronized List<String> getLines() {
        // A copy, so a reader can loop over it while add() runs.
        return new ArrayList<>(lines);
    }
}
