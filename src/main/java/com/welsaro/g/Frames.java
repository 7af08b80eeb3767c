/*
 * Keeps decoded frames as two parallel lists: duration i belongs to image i, and add appends to
 * both so they stay the same length.
 */
package com.welsaro.g;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/** Decoded animation frames, each with its duration in milliseconds. */
public final class Frames {
    private final List<BufferedImage> images = new ArrayList<>();
    private final List<Integer> durations = new ArrayList<>();

    public void add(BufferedImage image, int durationMs) {
        images.add(image);
        durations.add(durationMs);
    }

    public int size() {
        return images.size();
    }

    public List<BufferedImage> getImages() {
        return images;
    }

    public List<Integer> getDurations() {
        return durations;
    }
}
