/*
 * Draws boot splash frames through a pluggable Canvas: a background gradient, a violet radial
 * glow, the logo with its wordmark, a rounded progress bar, a percentage and a status line, all
 * sized by a scale factor against a 480x270 base. render runs once per frame: it eases the shown
 * progress toward the requested value, builds images with Java2D, and caches each as an uploaded
 * texture under a key that holds its size or text. Each key reached during a frame is marked used,
 * and textures left unmarked are deleted at the frame's end. Bar and text images are whitened so
 * the tint passed to the Canvas alone sets their colour; dispose deletes every cached texture.
 */
package com.welsaro.g;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Boot splash: background gradient, glow, logo, progress bar, percentage and
 * status line, scaled from a 480x270 base layout.
 */
public final class SplashRenderer {

    /** Drawing backend. */
    public interface Canvas {
        /**
         * The returned handle is opaque to this class; it is kept in Art and passed back unchanged
         * to image and delete.
         */
        Object upload(BufferedImage image);
        void delete(Object texture);

        /**
         * Draws the sub-rectangle {@code u0,v0 .. u1,v1} (0..1 range) of a
         * texture, tinted with {@code argb}.
         */
        void image(Object texture, float x, float y, float w, float h,
                   float u0, float v0, float u1, float v1, int argb);

        /**
         * Colours are ARGB ints, like every colour this class passes to the Canvas.
         */
        void gradient(float x, float y, float w, float h, int top, int bottom);
    }

    private static final int BACKGROUND_TOP = 0xFF13101F;
    private static final int BACKGROUND_BOTTOM = 0xFF08070D;
    /**
     * The alpha byte 0x26 (38 of 255) keeps the empty track faint; fade scales it further by the
     * frame alpha.
     */
    private static final int TRACK = 0x26FFFFFF;
    private static final int STATUS = 0xFF8D8AA3;

    /**
     * Keys embed size and text, so a resize or a new label creates a new entry and the stale one
     * is swept at the end of the frame.
     */
    private final Map<String, Art> art = new HashMap<>();
    /**
     * Displayed progress fraction in 0..1; it never decreases.
     */
    private float shown;
    private String lastFitKey;
    private String lastFit;
    /**
     * System.nanoTime of the previous frame; 0 marks the first frame.
     */
    private long lastFrame;

    public void render(Canvas canvas, int width, int height, float progress, String status,
                       float alpha) {
        long now = System.nanoTime();
        // Delta is capped at 0.1 s so a stalled frame cannot jump the bar, and it is 0 on the
        // first frame.
        float delta = lastFrame == 0L ? 0.0F : Math.min(0.1F, (now - lastFrame) / 1_000_000_000.0F);
        lastFrame = now;
        // Target is never below shown, so the bar never moves back. Example: shown 0.2, progress
        // 0.6, delta 0.016 gives a factor of 0.112, so shown becomes 0.2 + 0.4 * 0.112 = 0.2448.
        float target = Math.max(shown, Math.min(1.0F, progress));
        shown += (target - shown) * Math.min(1.0F, delta * 7.0F);
        // Snaps the last sliver so shown actually reaches the target instead of creeping toward
        // it.
        if (target - shown < 0.001F) {
            shown = target;
        }

        // Flags are cleared here, set again by art() for each texture drawn, and checked by the
        // sweep below.
        for (Art entry : art.values()) {
            entry.used = false;
        }
        // Smaller of the two axis ratios, never below 1. For example 1920x1080 gives 4, 800x600
        // gives 1.667, and 320x200 gives 1.
        float s = Math.max(1.0F, Math.min(width / 480F, height / 270F));
        int a = Math.round(Math.max(0.0F, Math.min(1.0F, alpha)) * 255.0F);
        int white = (a << 24) | 0x00FFFFFF;

        canvas.gradient(0, 0, width, height,
                fade(BACKGROUND_TOP, a), fade(BACKGROUND_BOTTOM, a));

        float centerX = width / 2.0F;
        // Content is lifted 8 base units above the true centre.
        float centerY = height / 2.0F - 8 * s;

        int glowSize = Math.round(230 * s);
        Art glow = art(canvas, "glow" + glowSize, () -> glow(glowSize));
        canvas.image(glow.texture,
                Math.round(centerX - glowSize / 2.0F),
                Math.round(centerY - glowSize / 2.0F),
                glowSize, glowSize, 0, 0, 1, 1, white);

        int logoSize = Math.round(20 * s);
        Art logo = art(canvas, "logo" + logoSize, () -> SplashRenderer.logo(logoSize));
        // The logo is wider than it is tall because the wordmark sits beside the icon, so width
        // comes from the image while vertical centring uses logoSize.
        canvas.image(logo.texture,
                Math.round(centerX - logo.width / 2.0F),
                Math.round(centerY - logoSize / 2.0F),
                logo.width, logo.height, 0, 0, 1, 1, white);

        float barWidth = Math.round(140 * s);
        // Never thinner than 4 px.
        int barHeight = Math.max(4, Math.round(3.5F * s));
        float barX = Math.round(centerX - barWidth / 2.0F);
        float barY = Math.round(centerY + logoSize / 2.0F + 16 * s);
        Art cap = art(canvas, "pill" + barHeight, () -> SplashRenderer.pill(barHeight));
        drawPill(canvas, cap, barX, barY, barWidth, barHeight, fade(TRACK, a));
        // Fill width is at least barHeight, so zero progress still shows a round dot. At s = 1 and
        // shown 0.5, the fill is 70 of 140 px.
        drawPill(canvas, cap, barX, barY, Math.max(barHeight, barWidth * shown),
                barHeight, fade(0xFF9F8CFF, a));

        // Percentage and the status line share one row under the bar.
        int percentSize = Math.max(9, Math.round(6.5F * s));
        float textY = barY + barHeight + 7 * s;
        String percentText = Math.round(shown * 100.0F) + "%";
        // Each percentage value has its own key; the previous value's texture goes unmarked and is
        // deleted by this frame's sweep.
        Art percent = art(canvas, "pct" + percentSize + percentText,
                () -> SplashRenderer.text(percentText, Fonts.Weight.SEMIBOLD, percentSize));
        canvas.image(percent.texture,
                Math.round(barX + barWidth - percent.width), Math.round(textY),
                percent.width, percent.height, 0, 0, 1, 1, fade(0xFFB4B2C2, a));

        if (status != null && !status.isEmpty()) {
            // Room left of the percentage label, minus a 10-unit gap.
            int statusLimit = (int) (barWidth - percent.width - 10.0F * s);
            // fit measures the string repeatedly, so it reruns only when status, size or limit
            // change; the '\0' separators keep fields from running together.
            String statusKey = status + '\0' + percentSize + '\0' + statusLimit;
            if (!statusKey.equals(lastFitKey)) {
                lastFitKey = statusKey;
                lastFit = SplashRenderer.fit(status, Fonts.Weight.MEDIUM, percentSize, statusLimit);
            }
            String show = lastFit;
            Art stage = art(canvas, "st" + percentSize + show,
                    () -> SplashRenderer.text(show, Fonts.Weight.MEDIUM, percentSize));
            canvas.image(stage.texture,
                    Math.round(barX), Math.round(textY),
                    stage.width, stage.height, 0, 0, 1, 1, fade(STATUS, a));
        }

        // Frees textures not drawn this frame. The iterator's remove is needed because the map is
        // modified while looping.
        Iterator<Art> iterator = art.values().iterator();
        while (iterator.hasNext()) {
            Art entry = iterator.next();
            if (!entry.used) {
                canvas.delete(entry.texture);
                iterator.remove();
            }
        }
    }

    /**
     * Leaves the cache empty, so a later render rebuilds and re-uploads everything.
     */
    public void dispose(Canvas canvas) {
        for (Art entry : art.values()) {
            canvas.delete(entry.texture);
        }
        art.clear();
    }

    /**
     * Scales the colour's own alpha by alpha/255 and keeps RGB. Example: TRACK alpha 38 with alpha
     * 128 gives 38 * 128 / 255 = 19.
     */
    private static int fade(int color, int alpha) {
        int sourceAlpha = color >>> 24;
        return ((sourceAlpha * alpha / 255) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Stretches a fully-rounded cap texture to any width without distorting the
     * ends: the left half-circle and the right half-circle keep their natural
     * size and only the middle slice is scaled (3-slice).
     */
    private static void drawPill(Canvas canvas, Art cap, float x, float y,
                                 float width, float height, int color) {
        // A fully transparent colour would draw nothing, so the calls are skipped.
        if (color >>> 24 == 0) {
            return;
        }
        float halfCap = height / 2.0F;
        // The cap texture is twice as wide as it is tall, so its first quarter (u 0..0.25) is
        // exactly the left half-circle, halfCap wide on screen.
        float u = 0.25F;
        // When width is not more than height, only the two caps are drawn, giving a circle height
        // wide whatever width asked for.
        if (width <= height) {
            canvas.image(cap.texture, x, y, halfCap, height, 0, 0, u, 1, color);
            canvas.image(cap.texture, x + halfCap, y, halfCap, height, 1 - u, 0, 1, 1, color);
        } else {
            canvas.image(cap.texture, x, y, halfCap, height, 0, 0, u, 1, color);
            // The middle samples a thin solid column around the texture's centre, so stretching it
            // over width - height shows no rounded edge.
            canvas.image(cap.texture, x + halfCap, y, width - height, height, 0.49F, 0, 0.51F, 1, color);
            canvas.image(cap.texture, x + width - halfCap, y, halfCap, height, 1 - u, 0, 1, 1, color);
        }
    }

    /**
     * The supplier runs only on a cache miss; hits just mark the entry used.
     */
    private Art art(Canvas canvas, String name, Supplier supplier) {
        Art texture = art.get(name);
        if (texture == null) {
            BufferedImage image = supplier.create();
            texture = new Art(canvas.upload(image), image.getWidth(), image.getHeight());
            art.put(name, texture);
        }
        texture.used = true;
        return texture;
    }

    public static BufferedImage glow(int size) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = FontAtlas.createGraphics(image);
        Color color = new Color(0xFF7C5CFF);
        // Alpha falls from 70 at the centre to 22 at 0.45 of the radius and 0 at the edge; corners
        // beyond the radius take the end colour, fully transparent.
        g.setPaint(new RadialGradientPaint(size / 2.0F, size / 2.0F, size / 2.0F,
                new float[] { 0.0F, 0.45F, 1.0F },
                new Color[] {
                        new Color(color.getRed(), color.getGreen(), color.getBlue(), 70),
                        new Color(color.getRed(), color.getGreen(), color.getBlue(), 22),
                        new Color(color.getRed(), color.getGreen(), color.getBlue(), 0) }));
        g.fillRect(0, 0, size, size);
        g.dispose();
        return image;
    }

    public static BufferedImage logo(int size) {
        Font boldFont = FontAtlas.awtFont(Fonts.Weight.BOLD).deriveFont(size * 0.62F);
        Font regularFont = FontAtlas.awtFont(Fonts.Weight.REGULAR).deriveFont(size * 0.62F);

        Graphics2D probe = FontAtlas.createGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
        FontMetrics boldMetrics = probe.getFontMetrics(boldFont);
        FontMetrics regularMetrics = probe.getFontMetrics(regularFont);
        float gap = size * 0.42F;
        float boldWidth = (float) boldMetrics.getStringBounds("WELSARO", probe).getWidth();
        float split = size * 0.22F;
        float regularWidth = (float) regularMetrics.getStringBounds("CLIENT", probe).getWidth();
        probe.dispose();

        // Width is icon square + gap + bold word + split + regular word, rounded up, plus 2 px.
        int width = (int) Math.ceil(size + gap + boldWidth + split + regularWidth) + 2;
        BufferedImage image = new BufferedImage(width, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = FontAtlas.createGraphics(image);

        BufferedImage icon = LogoTexture.image();
        if (icon != null) {
            // The icon is drawn at 1.2 times the square and centred on it, so it overhangs by 0.1
            // * size on each side and the image bounds clip it.
            int drawn = Math.round(size * 1.2F);
            g.drawImage(icon, Math.round((size - drawn) / 2.0F),
                    Math.round((size - drawn) / 2.0F), drawn, drawn, null);
        }
        g.setColor(Color.WHITE);
        // Places the baseline so the bold font's ascent + descent box is centred in the image
        // height.
        float baseline = (size - boldMetrics.getAscent() - boldMetrics.getDescent()) / 2.0F
                + boldMetrics.getAscent();
        g.setFont(boldFont);
        g.drawString("WELSARO", size + gap, baseline);
        g.setFont(regularFont);
        g.setColor(new Color(0xFFB4B2C2));
        g.drawString("CLIENT", size + gap + boldWidth + split, baseline);
        g.dispose();
        return image;
    }

    /** A 2:1 capsule with fully rounded ends so it stays rounded at any width. */
    public static BufferedImage pill(int height) {
        BufferedImage image = new BufferedImage(height * 2, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = FontAtlas.createGraphics(image);
        g.setColor(Color.WHITE);
        // Arc width and height equal the image height, so both ends are full half-circles.
        g.fill(new RoundRectangle2D.Float(0, 0, height * 2, height, height, height));
        g.dispose();
        whiten(image);
        return image;
    }

    /** Cuts a line at the end with "..." so it fits within maxWidth. */
    public static String fit(String text, Fonts.Weight weight, int size, int maxWidth) {
        Font font = FontAtlas.awtFont(weight).deriveFont((float) size);
        Graphics2D probe = FontAtlas.createGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
        try {
            FontMetrics metrics = probe.getFontMetrics(font);
            if (metrics.getStringBounds(text, probe).getWidth() <= maxWidth) {
                return text;
            }
            int end = text.length();
            // Drops one character at a time until text + "..." fits; if nothing fits, the result
            // is just "...". trim removes a space left before the ellipsis.
            while (end > 0 && metrics.getStringBounds(text.substring(0, end) + "...", probe).getWidth() > maxWidth) {
                end--;
            }
            return text.substring(0, end).trim() + "...";
        } finally {
            probe.dispose();
        }
    }

    public static BufferedImage text(String text, Fonts.Weight weight, int size) {
        Font font = FontAtlas.awtFont(weight).deriveFont((float) size);
        Graphics2D probe = FontAtlas.createGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
        FontMetrics metrics = probe.getFontMetrics(font);
        // Adds 1 px padding each side, matching the drawString x of 1; width is at least 1.
        int width = Math.max(1, (int) Math.ceil(metrics.getStringBounds(text, probe).getWidth()) + 2);
        int height = metrics.getAscent() + metrics.getDescent();
        probe.dispose();

        BufferedImage image = new BufferedImage(width, Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = FontAtlas.createGraphics(image);
        g.setFont(font);
        g.setColor(Color.WHITE);
        g.drawString(text, 1, metrics.getAscent());
        g.dispose();
        whiten(image);
        return image;
    }

    private static void whiten(BufferedImage image) {
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0,
                image.getWidth());
        for (int index = 0; index < pixels.length; index++) {
            // Keeps only alpha, forcing RGB to white, so antialiasing survives as coverage and the
            // Canvas tint supplies the colour.
            pixels[index] = (pixels[index] & 0xFF000000) | 0x00FFFFFF;
        }
        image.setRGB(0, 0, image.getWidth(), image.getHeight(), pixels, 0, image.getWidth());
    }

    /**
     * Lets art() defer building an image until a cache miss.
     */
    private interface Supplier {
        BufferedImage create();
    }

    private static final class Art {
        final Object texture;
        final int width;
        final int height;
        /**
         * Set by art() each frame it is drawn; entries left false are deleted at the frame's end.
         */
        boolean used;

        Art(Object texture, int width, int height) {
            this.texture = texture;
            this.width = width;
            this.height = height;
        }
    }
}
