/*
 * Manages the textures for one cape, loading them on demand and choosing the frame to show from
 * the wall clock. The first texture read moves state from IDLE to LOADING and asks Assets for the
 * bytes. The callback decodes and possibly upscales them, then posts upload to the main thread,
 * which creates the cape textures and, where supported, elytra textures, deletes the old ones and
 * sets READY. Until READY, readers get null. On failure the state becomes FAILED and stays there
 * until retryIfFailed puts it back to IDLE.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Locale;

/**
 * A cape: an image url with an optional animation description. All of its
 * images are handled as frames.
 *
 * Images are loaded and uploaded lazily on first read.
 */
public class Cape extends Cosmetic {

    private final String url;
    private final JsonObject animation;

    private enum State {IDLE, LOADING, READY, FAILED}

    /**
     * Volatile and written last in upload, so a reader that sees READY also sees the arrays
     * assigned just before it.
     */
    private volatile State state = State.IDLE;
    private TextureHandle[] frames;
    private TextureHandle[] elytraFrames;   // same frames composed onto the elytra layout
    private int[] frameEnds;      // cumulative end time per frame, ms
    private int totalDuration;

    public Cape(String id, String name, String url, JsonObject animation) {
        super(id, name, CosmeticSlot.CAPE);
        this.url = BuildConfig.resolve(url);
        this.animation = animation;
    }

    public String getUrl() {
        return url;
    }

    public JsonObject getAnimation() {
        return animation;
    }

    public boolean sameSource(Cape other) {
        // Animations are compared by their JSON text; String.valueOf makes two null animations
        // count as equal.
        return url.equals(other.url) && String.valueOf(animation).equals(String.valueOf(other.animation));
    }

    public boolean isAnimated() {
        return frames != null && frames.length > 1;
    }

    public TextureHandle getTexture() {
        TextureHandle[] fs = framesOrNull();
        return fs == null ? null : fs[currentIndex(fs.length)];
    }

    public TextureHandle getElytraTexture() {
        return framesOrNull() == null || elytraFrames == null ? null
                : elytraFrames[currentIndex(elytraFrames.length)];
    }

    private TextureHandle[] framesOrNull() {
        if (state == State.IDLE) {
            startLoading();
        }
        return state == State.READY ? frames : null;
    }

    /**
     * Maps the clock onto the cumulative end times. For example, durations 100, 200 and 300 give
     * ends 100, 300 and 600; at t = 250 within the 600 ms cycle it returns frame 1.
     */
    private int currentIndex(int count) {
        if (count <= 1) {
            return 0;
        }
        long t = System.currentTimeMillis() % totalDuration;
        for (int i = 0; i < frameEnds.length && i < count; ++i) {
            if (t < frameEnds[i]) {
                return i;
            }
        }
        return count - 1;
    }

    private void startLoading() {
        state = State.LOADING;
        Assets.load(url, new Assets.Callback() {
            @Override
            public void onLoaded(byte[] bytes) {
                try {
                    Frames decoded = ImageDecoder.decode(bytes, animation);
                    List<BufferedImage> imgs = decoded.getImages();
                    // Images wider than 64 pixels are upscaled and later uploaded as smooth
                    // textures.
                    boolean upscale = !imgs.isEmpty() && imgs.get(0).getWidth() > 64;
                    List<BufferedImage> finalImgs = upscale ? Upscaler.upscale(imgs) : imgs;
                    // Texture creation is posted to the main thread, while decoding and upscaling
                    // stay on the callback's thread.
                    Welsaro.platform().runOnMainThread(() -> upload(finalImgs, decoded.getDurations(), upscale));
                } catch (Exception e) {
                    fail(e);
                }
            }

            @Override
            public void onFailed(Exception error) {
                fail(error);
            }
        });
    }

    private void upload(List<BufferedImage> imgs, List<Integer> durations, boolean smooth) {
        boolean elytra = Welsaro.platform().supportsElytra();
        TextureHandle[] capeSet = new TextureHandle[imgs.size()];
        TextureHandle[] elytraSet = elytra ? new TextureHandle[imgs.size()] : null;
        // Texture names are built from the id, e.g. My Cape! becomes my_cape_, so the frames are
        // cape/my_cape_/0, cape/my_cape_/1 and so on.
        String base = getId().toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
        int[] ends = new int[imgs.size()];
        int acc = 0;
        for (int i = 0; i < imgs.size(); ++i) {
            BufferedImage img = imgs.get(i);
            capeSet[i] = smooth ? Welsaro.platform().uploadSmoothTexture("cape/" + base + "/" + i, img)
                    : Welsaro.platform().uploadTexture("cape/" + base + "/" + i, img);
            if (elytra) {
                BufferedImage eimg = Elytra.build(img);
                elytraSet[i] = smooth ? Welsaro.platform().uploadSmoothTexture("cape/" + base + "/" + i + "/elytra", eimg)
                        : Welsaro.platform().uploadTexture("cape/" + base + "/" + i + "/elytra", eimg);
            }
            acc += durations.get(i);
            ends[i] = acc;
        }
        // Old textures are deleted only after the new set is built, so a reload replaces them
        // rather than leaving them allocated.
        if (frames != null) {
            for (TextureHandle t : frames) {
                Welsaro.platform().deleteTexture(t);
            }
        }
        if (elytraFrames != null) {
            for (TextureHandle t : elytraFrames) {
                Welsaro.platform().deleteTexture(t);
            }
        }
        frames = capeSet;
        elytraFrames = elytraSet;
        frameEnds = ends;
        // Kept at least 1 so the modulo in currentIndex never divides by zero.
        totalDuration = Math.max(1, acc);
        state = State.READY;
    }

    private void fail(Exception error) {
        Welsaro.LOGGER.warn("Could not load cape {} from {}: {}", getId(), url, error.toString());
        state = State.FAILED;
    }

    /**
     * Other states are left alone; after this, the next texture read starts a new load.
     */
    public void retryIfFailed() {
        if (state == State.FAILED) {
            state = State.IDLE;
        }
    }
}
