package com.welsaro.g;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Prepares HD cape frames for a mipmapped upload: each frame is scaled up to power-of-two sides,
 * so every mipmap level halves evenly. The cape layout is relative, so the stretch keeps it.
 */
public final class Upscaler {
    private Upscaler() {
    }

    /** The frames in the same count and order, each at power-of-two width and height. */
    public static List<BufferedImage> upscale(List<BufferedImage> frames) {
        List<BufferedImage> out = new ArrayList<>(frames.size());
        for (BufferedImage frame : frames) {
            int width = powerOfTwo(frame.getWidth());
            int height = powerOfTwo(frame.getHeight());
            // Frames already at power-of-two sides are passed on as the same object, not copied.
            if (width == frame.getWidth() && height == frame.getHeight()) {
                out.add(frame);
                continue;
            }
            BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = scaled.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(frame, 0, 0, width, height, null);
            g.dispose();
            out.add(scaled);
        }
        return out;
    }

    private static int powerOfTwo(int size) {
        // Smallest power of two at or above size: 100 gives 128, 64 stays 64, and 0 or 1 gives 1.
        return size <= 1 ? 1 : Integer.highestOneBit(size - 1) << 1;
    }
}
