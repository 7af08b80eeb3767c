/*
 * Fetches 64-pixel player head avatars by UUID in the background and caches them as textures. get
 * returns null until the image is ready, so callers simply ask again later. The first call per
 * UUID schedules one download on a two-thread daemon pool, and the decoded image is uploaded on
 * the main thread before being published in HEADS.
 */
package com.welsaro.g;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class HeadCache {
    private static final Map<UUID, TextureHandle> HEADS = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> REQUESTED = new ConcurrentHashMap<>();
    private static final ExecutorService DOWNLOADS = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "Welsaro-Heads");
        thread.setDaemon(true);
        return thread;
    });

    private HeadCache() {
    }

    public static TextureHandle get(UUID uuid) {
        if (uuid == null) {
            return null;
        }
        TextureHandle texture = HEADS.get(uuid);
        // putIfAbsent is atomic, so concurrent callers start only one download per UUID; the entry
        // is never removed, so a failed download is not repeated during the run.
        if (texture == null && REQUESTED.putIfAbsent(uuid, Boolean.TRUE) == null) {
            DOWNLOADS.execute(() -> download(uuid));
        }
        return texture;
    }

    private static void download(UUID uuid) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://mc-heads.net/avatar/"
                    + uuid.toString().replace("-", "") + "/64").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", "WelsaroClient");
            try (InputStream input = connection.getInputStream()) {
                BufferedImage image = ImageIO.read(input);
                if (image == null) {
                    return;
                }
                Welsaro.platform().runOnMainThread(() -> {
                    TextureHandle previous = HEADS.put(uuid,
                            Welsaro.platform().uploadTexture("head/" + uuid.toString().replace("-", ""), image));
                });
            }
        } catch (Exception ex) {
            Welsaro.LOGGER.debug("Could not download head for {}: {}", uuid, ex.toString());
        }
    }
}
