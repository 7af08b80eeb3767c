package com.welsaro.g;

/**
 * The client's shared listener, registered on the event bus at start. It has no handlers: every
 * event that has a use is taken by its own listener (d, be, the modules, the managers, iv, ix).
 */
public final class hn {

    public static final hn INSTANCE = new hn();

    private hn() {
    }
}
