/*
 * Downloads images from arbitrary URLs in the background and caches them as textures keyed by the
 * URL string. get returns null until an image is ready, and the first request per URL schedules
 * one download on a two-thread daemon pool. The upload happens on the main thread.
 */
package com.welsaro.g;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class RemoteImages {
    private static final Map<String, TextureHandle> TEXTURES = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> REQUESTED = new ConcurrentHashMap<>();
    private static final ExecutorService DOWNLOADS = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "Welsaro-Images");
        thread.setDaemon(true);
        return thread;
    });

    private RemoteImages() {
    }

    public static TextureHandle get(String url) {
        if (url == null) {
            return null;
        }
        TextureHandle texture = TEXTURES.get(url);
        // The URL is marked as requested atomically and never unmarked, so each URL is fetched at
        // most once per run, whether or not the fetch succeeds.
        if (texture == null && REQUESTED.putIfAbsent(url, Boolean.TRUE) == null) {
            DOWNLOADS.execute(() -> download(url));
        }
        return texture;
    }

    private static void download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", "WelsaroClient");
            try (InputStream input = connection.getInputStream()) {
                BufferedImage image = ImageIO.read(input);
                // Responses that ImageIO cannot decode give null and are dropped without logging.
                if (image == null) {
                    return;
                }
                // The texture id is built from the hex form of the URL's string hash.
                String textureId = "remote/" + Integer.toHexString(url.hashCode());
                Welsaro.platform().runOnMainThread(() -> {
                    TextureHandle previous = TEXTURES.put(url, Welsaro.platform().uploadTexture(textureId, image));
                });
            }
        } catch (Exception ex) {
            Welsaro.LOGGER.debug("Could not download {}: {}", url, ex.toString());
        }
    }
}
