package com.welsaro.g;

/**
 * The client's shared listener, registered on the event bus at start. It has no handlers: every
 * event that has a use is taken by its own listener (Welsaro, ModuleManager, the modules, the managers, VoiceChat, WorldShare).
 */
public final class ClientListener {

    /**
     * The only instance; the private constructor stops any other.
     */
    public static final ClientListener INSTANCE = new ClientListener();

    private ClientListener() {
    }
}
