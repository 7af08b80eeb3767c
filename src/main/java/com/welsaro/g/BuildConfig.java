package com.welsaro.g;

import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Compile-time client configuration, baked in from welsaro.properties. */
public final class BuildConfig {

    static {
        // Load the server address, version and Imgur client-id from welsaro.properties on the classpath.
        Properties properties = new Properties();
        try (InputStream in = BuildConfig.class.getResourceAsStream("/welsaro.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (Exception ignored) {
        }
        String server = properties.getProperty("server", "");
        // A missing file, a failed load, an empty value or an unsubstituted ${...} placeholder all
        // fall back to the local development endpoint.
        SERVER_URL = server.isEmpty() || server.contains("${") ? "ws://localhost:8080" : server;
        String version = properties.getProperty("version", "");
        VERSION = version.isEmpty() || version.contains("${") ? "dev" : version;
        String imgur = properties.getProperty("imgur", "");
        // Unlike the other two keys, an empty or placeholder client-id stays empty instead of
        // getting a default.
        IMGUR_CLIENT_ID = imgur.contains("${") ? "" : imgur.trim();
    }

    /** WebSocket endpoint, e.g. ws://localhost:8080 or wss://yourdomain.com. */
    public static final String SERVER_URL;

    /** Client version this jar was built from. */
    public static final String VERSION;

    /** Imgur client-id for the screenshot viewer; empty disables it. */
    public static final String IMGUR_CLIENT_ID;

    private BuildConfig() {
    }

    /** Derive the HTTP(S) base URL for REST calls from SERVER_URL. */
    public static String httpBase() {
        return SERVER_URL.replaceFirst("^ws", "http").replaceAll("/+$", "");
    }

    /**
     * Public website link for branding: the API host with its api. label stripped
     * (wss://api.launcher.example -> https://launcher.example).
     * Falls back to the API host when there is no api. subdomain to strip.
     */
    public static String website() {
        Matcher m =
                Pattern.compile("^wss?://api\\.([^/:]+)").matcher(SERVER_URL);
        return m.find() ? "https://" + m.group(1) : httpBase();
    }

    /** Resolve a path like /assets/... against the HTTP base; absolute URLs pass through. */
    public static String resolve(String path) {
        // A null path is returned as null, and builtin: references are left for the caller to
        // handle.
        if (path == null || path.startsWith("http://") || path.startsWith("https://")
                || path.startsWith("builtin:")) {
            return path;
        }
        return httpBase() + (path.startsWith("/") ? path : "/" + path);
    }
}
