package com.welsaro.g;

/**
 * Client settings the backend serves at GET /api/config: the Discord application and image
 * for Rich Presence and the Spotify client id. Empty or missing values read as null.
 */
public final class BackendConfig {

    /** A config older than this is fetched again on the next refreshIfStale. */
    private static final long STALE_MS = 10 * 60_000L;

    private static volatile String discordAppId;
    private static volatile String discordImage;
    private static volatile String spotifyClientId;
    private static volatile long lastAttempt;

    private BackendConfig() {
    }

    /** Fetches the config now (blocking). A failure keeps the values already held. */
    public static synchronized void refresh() {
        // Counted from the attempt, so an unreachable backend is asked again only once stale.
        lastAttempt = System.currentTimeMillis();
        try {
            Http.Response response = Http.getJson(BuildConfig.httpBase() + "/api/config", null);
            if (!response.ok()) {
                Welsaro.LOGGER.warn("Welsaro config fetch failed ({})", response.status);
                return;
            }
            discordAppId = value(response, "discordAppId");
            discordImage = value(response, "discordImage");
            spotifyClientId = value(response, "spotifyClientId");
            Welsaro.LOGGER.info("Loaded Welsaro config (Discord {}, Spotify {})",
                    discordAppId == null ? "off" : "on", spotifyClientId == null ? "off" : "on");
        } catch (Exception e) {
            Welsaro.LOGGER.warn("Welsaro config fetch failed: {}", e.toString());
        }
    }

    public static synchronized void refreshIfStale() {
        if (System.currentTimeMillis() - lastAttempt > STALE_MS) {
            refresh();
        }
    }

    private static String value(Http.Response response, String key) {
        String value = JsonUtil.string(response.body, key, "");
        return value.isEmpty() ? null : value;
    }

    /** Null turns Discord Rich Presence off. */
    public static String getDiscordAppId() {
        return discordAppId;
    }

    public static String getDiscordImage() {
        return discordImage;
    }

    /** Null means Spotify is not set up on this server. */
    public static String getSpotifyClientId() {
        return spotifyClientId;
    }
}
