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

    private volatile State state = State.IDLE;
    private Texture[] frames;
    private Texture[] elytraFrames;   // same frames composed onto the elytra layout
    private int[] frameEnds;      // cumulative end time per frame, ms
    private int totalDuration;

    public Cape(String id, String name, String url, JsonObject animation) {
        super(id, name, CosmeticSlot.CAPE);
        this.url = UrlResolver.resolve(url);
        this.animation = animation;
    }

    public String getUrl() {
        return url;
    }

    public JsonObject getAnimation() {
        return animation;
    }

    public boolean sameSource(Cape other) {
        return url.equals(other.url) && String.valueOf(animation).equals(String.valueOf(other.animation));
    }

    public boolean isAnimated() {
        return frames != null && frames.length > 1;
    }

    public Texture getTexture() {
        Texture[] fs = framesOrNull();
        return fs == null ? null : fs[currentIndex(fs.length)];
    }

    public Texture getElytraTexture() {
        return framesOrNull() == null || elytraFrames == null ? null
                : elytraFrames[currentIndex(elytraFrames.length)];
    }

    private Texture[] framesOrNull() {
        if (state == State.IDLE) {
            startLoading();
        }
        return state == State.READY ? frames : null;
    }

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
                    boolean upscale = !imgs.isEmpty() && imgs.get(0).getWidth() > 64;
                    List<BufferedImage> finalImgs = upscale ? Upscaler.upscale(imgs) : imgs;
                    Client.platform().runOnMainThread(() -> upload(finalImgs, decoded.getDurations(), upscale));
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
        boolean elytra = Client.platform().supportsElytra();
        Texture[] capeSet = new Texture[imgs.size()];
        Texture[] elytraSet = elytra ? new Texture[imgs.size()] : null;
        String base = getId().toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
        int[] ends = new int[imgs.size()];
        int acc = 0;
        for (int i = 0; i < imgs.size(); ++i) {
            BufferedImage img = imgs.get(i);
            capeSet[i] = smooth ? Client.platform().uploadSmoothTexture("cape/" + base + "/" + i, img)
                    : Client.platform().uploadTexture("cape/" + base + "/" + i, img);
            if (elytra) {
                BufferedImage eimg = Elytra.build(img);
                elytraSet[i] = smooth ? Client.platform().uploadSmoothTexture("cape/" + base + "/" + i + "/elytra", eimg)
                        : Client.platform().uploadTexture("cape/" + base + "/" + i + "/elytra", eimg);
            }
            acc += durations.get(i);
            ends[i] = acc;
        }
        if (frames != null) {
            for (Texture t : frames) {
                Client.platform().deleteTexture(t);
            }
        }
        if (elytraFrames != null) {
            for (Texture t : elytraFrames) {
                Client.platform().deleteTexture(t);
            }
        }
        frames = capeSet;
        elytraFrames = elytraSet;
        frameEnds = ends;
        totalDuration = Math.max(1, acc);
        state = State.READY;
    }

    private void fail(Exception error) {
        Client.LOGGER.warn("Could not load cape {} from {}: {}", getId(), url, error.toString());
        state = State.FAILED;
    }

    public void retryIfFailed() {
        if (state == State.FAILED) {
            state = State.IDLE;
        }
    }
}
