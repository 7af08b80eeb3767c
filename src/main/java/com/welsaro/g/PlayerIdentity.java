package com.welsaro.g;

import java.util.UUID;

/**
 * Player identity: which UUID keys cosmetics, emotes and badges. The local player is keyed by the
 * session's UUID, everyone else by their entity UUID.
 */
public final class PlayerIdentity {

    private PlayerIdentity() {
    }

    /** The current session's UUID, or null before init or without a session. */
    public static UUID self() {
        Platform platform = Welsaro.platform();
        SessionInfo session = platform == null ? null : platform.session();
        return session == null ? null : session.getUuid();
    }

    public static UUID forPlayer(UUID entityUuid, boolean isLocal) {
        UUID self = isLocal ? self() : null;
        return self != null ? self : entityUuid;
    }
}
