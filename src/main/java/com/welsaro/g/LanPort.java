package com.welsaro.g;

// Holds a port number parsed from a string; -1 when unset or unparsable.
public final class LanPort {

    /**
     * volatile, so a value set on one thread is seen by the next get on another.
     */
    private static volatile int port = -1;

    private LanPort() {}

    // The stored port, or -1 when none is set.
    public static int get() {
        return port;
    }

    /**
     * Example: " 25565 " stores 25565, and "25565a" stores -1.
     */
    public static void set(String host) {
        try {
            // Surrounding whitespace is ignored; null or non-numeric input stores -1. The range is
            // not checked.
            port = host == null ? -1 : Integer.parseInt(host.trim());
        } catch (NumberFormatException e) {
            port = -1;
        }
    }
}
