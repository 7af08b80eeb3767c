package com.welsaro.g;

import java.util.UUID;

/** The game account in use: name, UUID (may be null) and access token. */
public final class SessionInfo {

    private final String name;
    /**
     * May be null. Callers must check before using it.
     */
    private final UUID uuid;
    private final String accessToken;

    public SessionInfo(String name, UUID uuid, String accessToken) {
        this.name = name;
        this.uuid = uuid;
        this.accessToken = accessToken;
    }

    public String getName() {
        return name;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
