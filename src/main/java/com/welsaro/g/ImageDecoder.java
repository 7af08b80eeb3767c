/*
 * Turns raw image bytes into a list of ARGB frames, each with a duration in milliseconds. decode
 * checks for a GIF header and composites GIF frames on a shared canvas. Other formats go through
 * ImageIO and become either one frame or a vertical strip sliced according to a JSON animation
 * description. Strip timings are counted in 50 ms ticks, and both paths cap the frame count at
 * 128. The DOM helpers read GIF metadata with fallbacks, so absent nodes or attributes yield
 * default values.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class ImageDecoder {

    /**
     * Caps the decoded frames on both paths, and also how many entries of a strip's frames list
     * are used.
     */
    private static final int MAX_FRAMES = 128;
    private static final int TICK_MS = 50;

    private ImageDecoder() {
    }

    /**
     * GIFs carry their own frames; any other image is a single frame, or a
     * vertical strip of frames when an animation description is given.
     */
    public static Frames decode(byte[] bytes, JsonObject animation) throws IOException {
        if (isGif(bytes)) {
            return decodeGif(bytes);
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) {
            throw new IOException("Unsupported image format");
        }
        return animation == null ? single(image) : decodeStrip(image, animation);
    }

    private static boolean isGif(byte[] b) {
        // Only the three signature bytes are checked, so GIF87a and GIF89a both match.
        return b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F';
    }

    private static Frames single(BufferedImage image) {
        Frames frames = new Frames();
        // A still image gets one frame with a very long duration; Cape always shows index 0 when
        // there is only one frame.
        frames.add(toArgb(image), Integer.MAX_VALUE / 4);
        return frames;
    }

    private static Frames decodeStrip(BufferedImage strip, JsonObject animation) {
        int frameWidth = strip.getWidth();
        // Kept between 1 and the strip's height, so every frame lies inside the image.
        int frameHeight = Math.max(1, Math.min(strip.getHeight(), animation.has("height")
                ? animation.get("height").getAsInt() : Math.max(1, frameWidth / 2)));
        // Example: a 64x256 strip with no height gives 32-pixel frames, so 8 frames; any partial
        // frame left at the bottom is ignored.
        int stripFrames = Math.max(1, Math.min(MAX_FRAMES, strip.getHeight() / frameHeight));
        // frametime is given in ticks and is at least 1, so a value of 2 means 100 ms per frame.
        int defaultTicks = animation.has("frametime") ? Math.max(1, animation.get("frametime").getAsInt()) : 1;

        BufferedImage[] frames = new BufferedImage[stripFrames];
        for (int i = 0; i < stripFrames; ++i) {
            frames[i] = toArgb(strip.getSubimage(0, i * frameHeight, frameWidth, frameHeight));
        }

        Frames out = new Frames();
        // Entries are either a bare index or an object with an index and an optional time;
        // out-of-range indexes are skipped, and the same frame may repeat.
        if (animation.has("frames") && animation.get("frames").isJsonArray()) {
            for (JsonElement e : animation.getAsJsonArray("frames")) {
                int index;
                int ticks = defaultTicks;
                if (e.isJsonObject()) {
                    index = e.getAsJsonObject().get("index").getAsInt();
                    if (e.getAsJsonObject().has("time")) {
                        ticks = e.getAsJsonObject().get("time").getAsInt();
                    }
                } else {
                    index = e.getAsInt();
                }
                if (index >= 0 && index < stripFrames && out.size() < MAX_FRAMES) {
                    out.add(frames[index], ticks * TICK_MS);
                }
            }
        }
        // With no frames list, or none of its entries usable, every strip frame plays once in
        // order at the default time.
        if (out.size() == 0) {
            for (BufferedImage f : frames) {
                out.add(f, defaultTicks * TICK_MS);
            }
        }
        return out;
    }

    private static Frames decodeGif(byte[] bytes) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            reader.setInput(stream, false);
            // Passing true makes the reader scan the whole stream to count its images.
            int count = Math.min(MAX_FRAMES, reader.getNumImages(true));

            // The canvas takes the larger of the first frame's size and the logical screen size
            // from the stream metadata.
            int width = reader.getWidth(0);
            int height = reader.getHeight(0);
            IIOMetadata streamMeta = reader.getStreamMetadata();
            Node lsd = child(streamMeta == null ? null : streamMeta.getAsTree("javax_imageio_gif_stream_1.0"),
                    "LogicalScreenDescriptor");
            if (lsd != null) {
                width = Math.max(width, intAttr(lsd, "logicalScreenWidth", width));
                height = Math.max(height, intAttr(lsd, "logicalScreenHeight", height));
            }

            BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Frames out = new Frames();

            for (int i = 0; i < count; ++i) {
                BufferedImage raw = reader.read(i);
                IIOMetadata meta = reader.getImageMetadata(i);
                Node node = meta.getAsTree("javax_imageio_gif_image_1.0");
                Node desc = child(node, "ImageDescriptor");
                Node gce = child(node, "GraphicControlExtension");

                int left = intAttr(desc, "imageLeftPosition", 0);
                int top = intAttr(desc, "imageTopPosition", 0);
                int delayMs = intAttr(gce, "delayTime", 10) * 10; // gif delays are centiseconds
                String disposal = gce == null ? "none" : attr(gce, "disposalMethod", "none");

                // For restoreToPrevious, the canvas is snapshotted before drawing and swapped back
                // afterwards, so the next frame starts from the earlier state.
                BufferedImage restore = "restoreToPrevious".equals(disposal) ? copy(canvas) : null;
                Graphics2D g = canvas.createGraphics();
                // Frames are drawn at their offsets onto the running canvas, since a GIF frame may
                // cover only part of the screen.
                g.drawImage(raw, left, top, null);
                g.dispose();

                // Each frame stores its own copy of the canvas; delays of 0 or 10 ms are replaced
                // by 100 ms.
                out.add(copy(canvas), delayMs <= 10 ? 100 : delayMs);

                // restoreToBackgroundColor clears just this frame's rectangle to transparent,
                // after the frame has been recorded.
                if ("restoreToBackgroundColor".equals(disposal)) {
                    g = canvas.createGraphics();
                    g.setComposite(AlphaComposite.Clear);
                    g.fillRect(left, top, raw.getWidth(), raw.getHeight());
                    g.dispose();
                } else if (restore != null) {
                    canvas = restore;
                }
            }
            return out;
        } finally {
            // The reader is disposed even when reading fails.
            reader.dispose();
        }
    }

    /**
     * Returns the first direct child with that name, or null; a null parent also yields null, so
     * lookups can chain.
     */
    private static Node child(Node parent, String name) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (name.equals(n.getNodeName())) {
                return n;
            }
        }
        return null;
    }

    private static String attr(Node node, String name, String fallback) {
        if (node == null) {
            return fallback;
        }
        NamedNodeMap attrs = node.getAttributes();
        Node item = attrs == null ? null : attrs.getNamedItem(name);
        return item == null ? fallback : item.getNodeValue();
    }

    /**
     * Unparsable values fall back as well, e.g. a non-numeric delayTime gives the default of 10.
     */
    private static int intAttr(Node node, String name, int fallback) {
        try {
            return Integer.parseInt(attr(node, name, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static BufferedImage copy(BufferedImage src) {
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return out;
    }

    private static BufferedImage toArgb(BufferedImage src) {
        // Images already in ARGB are returned as they are; others are redrawn into a new ARGB
        // image.
        return src.getType() == BufferedImage.TYPE_INT_ARGB ? src : copy(src);
    }
}
