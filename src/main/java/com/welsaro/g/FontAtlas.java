/*
 * Rasterises a TrueType font into texture pages and lays strings out as glyph draws. Each
 * FontAtlas keeps one Atlas per integer pixel scale, and an Atlas builds a Page of 256 glyphs for
 * a block of characters, chosen by the char's high byte, the first time that block is used. layout
 * walks a string, skipping formatting codes and applying colour codes, and hands each glyph to a
 * GlyphSink. width and height come from a separate atlas at four times the font size, divided back
 * for fractional precision. Base fonts and a symbol fallback font are loaded from resources once
 * and shared.
 */
package com.welsaro.g;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class FontAtlas {
    private static final int METRICS_SCALE = 4;
    private static final int MAX_SCALE = 8;
    private static final int ATLAS_WIDTH = 2048;
    public static final int PADDING = 2;

    private static final Map<Fonts.Weight, Font> BASE_FONTS = new EnumMap<>(Fonts.Weight.class);

    private final Font base;
    private final float size;
    private final float height;
    private final Map<Integer, Atlas> atlases = new HashMap<>();

    private static Font fallbackFont;
    private static boolean fallbackLoaded;

    public FontAtlas(Font base, float size) {
        this.base = base;
        this.size = size;
        // Building the metrics atlas here fixes the line height: for example, an ascent plus
        // descent of 58 at scale 4 gives 14.5.
        this.height = atlas(METRICS_SCALE).lineHeight / (float) METRICS_SCALE;
    }

    public static FontAtlas of(ClientFont style) {
        return new FontAtlas(baseFont(style.getWeight()), style.getSize());
    }

    /**
     * The flag is set before trying, so a missing or unreadable resource leaves the fallback null
     * for the rest of the run.
     */
    private static synchronized Font fallbackFont() {
        if (!fallbackLoaded) {
            fallbackLoaded = true;
            try (InputStream in = FontAtlas.class.getResourceAsStream("/assets/welsaro/font/dejavu-symbols.ttf")) {
                if (in != null) {
                    fallbackFont = Font.createFont(Font.TRUETYPE_FONT, in);
                }
            } catch (Exception ex) {
                Welsaro.LOGGER.warn("Could not load the fallback font: {}", ex.toString());
            }
        }
        return fallbackFont;
    }

    public static Font awtFont(Fonts.Weight weight) {
        return baseFont(weight);
    }

    /**
     * Caches one Font per weight. If the resource is missing or fails to parse, a 12pt SansSerif
     * font (bold for BOLD and SEMIBOLD) is cached instead, so the error is logged once per weight.
     */
    private static synchronized Font baseFont(Fonts.Weight weight) {
        Font font = BASE_FONTS.get(weight);
        if (font != null) {
            return font;
        }
        try (InputStream in = FontAtlas.class.getResourceAsStream(weight.getResourcePath())) {
            if (in == null) {
                throw new IllegalStateException("missing font file " + weight.getResourcePath());
            }
            font = Font.createFont(Font.TRUETYPE_FONT, in);
        } catch (Exception ex) {
            Welsaro.LOGGER.error("Could not load font {}, falling back to SansSerif", weight.getFile(), ex);
            font = new Font("SansSerif", weight == Fonts.Weight.BOLD || weight == Fonts.Weight.SEMIBOLD
                    ? Font.BOLD : Font.PLAIN, 12);
        }
        BASE_FONTS.put(weight, font);
        return font;
    }

    /**
     * Sums advances from the metrics atlas, skipping whole formatting codes and adding nothing for
     * characters without a glyph. For example, advances of 40 and 36 at scale 4 give 19.
     */
    public float width(String text) {
        if (text == null || text.isEmpty()) {
            return 0.0f;
        }
        Atlas atlas = atlas(METRICS_SCALE);
        float width = 0.0f;
        for (int i = 0; i < text.length(); i++) {
            int codeLength = FormattingCodes.length(text, i);
            if (codeLength > 0) {
                i += codeLength - 1;
                continue;
            }
            char ch = text.charAt(i);
            Glyph glyph = atlas.page(ch >> 8).glyphs[ch & 0xFF];
            if (glyph != null) {
                width += glyph.advance;
            }
        }
        return width / METRICS_SCALE;
    }

    /**
     * Returns {x, y} of a character's visible ink centre, in unscaled units from the pen origin
     * and the line top. The ink centre is negative above the baseline, so an ascent of 40 and a
     * centre of -14 give y = 26 / 4 = 6.5.
     */
    public static float[] inkCenter(Fonts.Weight weight, float size, char ch) {
        Font scaled = baseFont(weight).deriveFont(size * METRICS_SCALE);
        Graphics2D measure = createGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
        FontMetrics metrics = measure.getFontMetrics(scaled);
        measure.dispose();

        GlyphVector vector = scaled.createGlyphVector(new FontRenderContext(null, true, true),
                String.valueOf(ch));
        Rectangle2D ink = vector.getVisualBounds();
        // A blank glyph such as a space has no ink, so the middle of its advance and of the line
        // is used.
        if (ink.isEmpty()) {
            float advance = vector.getGlyphMetrics(0).getAdvanceX();
            return new float[]{advance / 2.0f / METRICS_SCALE,
                    (metrics.getAscent() + metrics.getDescent()) / 2.0f / METRICS_SCALE};
        }
        return new float[]{(float) ink.getCenterX() / METRICS_SCALE,
                (float) (metrics.getAscent() + ink.getCenterY()) / METRICS_SCALE};
    }

    public float height() {
        return this.height;
    }

    public float size() {
        return this.size;
    }

    /**
     * Rounds a GUI scale up to a whole pixel scale clamped to 1..8; the 0.01 slack stops
     * near-integers rounding up. For example, 2.0 and 2.005 give 2, 2.5 gives 3, 0.5 gives 1 and
     * 12 gives 8.
     */
    public static int pixelScale(float guiScale) {
        return Math.max(1, Math.min(MAX_SCALE, (int) Math.ceil(guiScale - 0.01f)));
    }

    /**
     * Positions and the returned total advance are in atlas pixels at this scale, not divided
     * back. Each glyph goes to round(x - originX), so its pen origin lands on x, and to -PADDING,
     * so the cell's top margin sits above the line.
     */
    public float layout(String text, int scale, int color, boolean ignoreColors, GlyphSink sink) {
        if (text == null || text.isEmpty()) {
            return 0.0f;
        }
        Atlas atlas = atlas(scale);
        int current = color & 0xFFFFFF;
        float x = 0.0f;
        for (int i = 0; i < text.length(); i++) {
            int codeLength = FormattingCodes.length(text, i);
            if (codeLength > 0) {
                if (!ignoreColors) {
                    // -2 resets to the base colour, -1 leaves the colour unchanged
                    int code = FormattingCodes.color(text, i);
                    if (code == -2) {
                        current = color & 0xFFFFFF;
                    } else if (code != -1) {
                        current = code;
                    }
                }
                i += codeLength - 1;
                continue;
            }
            char ch = text.charAt(i);
            Page page = atlas.page(ch >> 8);
            Glyph glyph = page.glyphs[ch & 0xFF];
            if (glyph != null) {
                sink.glyph(page, glyph, Math.round(x - glyph.originX), -PADDING, current);
                x += glyph.advance;
            }
        }
        return x;
    }

    private Atlas atlas(int scale) {
        Atlas atlas = this.atlases.get(scale);
        if (atlas == null) {
            atlas = new Atlas(this.base.deriveFont(this.size * scale));
            this.atlases.put(scale, atlas);
        }
        return atlas;
    }

    /**
     * Anti-aliasing and fractional metrics match the FontRenderContext(null, true, true) used for
     * measuring, so drawn glyphs agree with the measured advances.
     */
    public static Graphics2D createGraphics(BufferedImage image) {
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        return graphics;
    }

    /**
     * Called once per glyph, in order, with its page, its cell, the cell's offset from the text
     * origin and the current colour.
     */
    public interface GlyphSink {
        void glyph(Page page, Glyph glyph, int destX, int destY, int argb);
    }

    public static final class Page {
        private final Glyph[] glyphs;
        public final int width;
        public final int height;
        /**
         * width and height are copied beforehand, so they stay valid after releaseImage.
         */
        private BufferedImage image;
        public Object handle;

        private Page(Glyph[] glyphs, BufferedImage image) {
            this.glyphs = glyphs;
            this.image = image;
            this.width = image.getWidth();
            this.height = image.getHeight();
        }

        public BufferedImage image() {
            return this.image;
        }

        public void releaseImage() {
            this.image = null;
        }
    }

    /**
     * A cell in a page image, including padding and any left overhang; originX is the pen position
     * inside the cell, both at the atlas scale.
     */
    public static final class Glyph {
        public final int x;
        public final int y;
        public final int width;
        public final int height;
        public final int originX;
        public final float advance;

        private Glyph(int x, int y, int width, int height, int originX, float advance) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.originX = originX;
            this.advance = advance;
        }
    }

    private static final class Atlas {
        private final Font font;
        private final int ascent;
        private final int lineHeight;
        private final FontRenderContext context = new FontRenderContext(null, true, true);
        private final Map<Integer, Page> pages = new HashMap<>();
        /**
         * Symbol font derived at the same size, bold when the primary font's name contains "bold";
         * null when the fallback resource is unavailable.
         */
        private final Font fallback;

        private Atlas(Font font) {
            this.font = font;
            Font global = fallbackFont();
            if (global != null) {
                String name = font.getFontName().toLowerCase(Locale.ROOT);
                boolean bold = name.contains("bold") || name.contains("semibold");
                this.fallback = global.deriveFont(bold ? Font.BOLD : Font.PLAIN, font.getSize2D());
            } else {
                this.fallback = null;
            }
            Graphics2D measure = createGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
            FontMetrics metrics = measure.getFontMetrics(font);
            this.ascent = metrics.getAscent();
            this.lineHeight = metrics.getAscent() + metrics.getDescent();
            measure.dispose();
        }

        private Page page(int index) {
            Page page = this.pages.get(index);
            if (page == null) {
                page = build(index);
                this.pages.put(index, page);
            }
            return page;
        }

        /**
         * Works in two passes. The first gives each drawable character a cell, packing cells left
         * to right and wrapping rows at ATLAS_WIDTH. The second draws every glyph once the final
         * image height is known.
         */
        private Page build(int index) {
            Glyph[] glyphs = new Glyph[256];
            Font[] sources = new Font[256];
            int cell = this.lineHeight + PADDING * 2;

            int x = 0;
            int y = 0;
            for (int low = 0; low < 256; low++) {
                char ch = (char) ((index << 8) | low);
                if (Character.isISOControl(ch)) {
                    continue;
                }
                // The primary font wins, and the fallback is used only for characters the primary
                // cannot display; characters that neither font can show stay null.
                Font source = this.font.canDisplay(ch) ? this.font
                        : (this.fallback != null && this.fallback.canDisplay(ch) ? this.fallback : null);
                if (source == null) {
                    continue;
                }
                sources[low] = source;
                GlyphVector vector = source.createGlyphVector(this.context, String.valueOf(ch));
                Rectangle2D bounds = vector.getVisualBounds();
                float advance = vector.getGlyphMetrics(0).getAdvanceX();

                // The cell covers the left overhang, the wider of advance and ink, and padding on
                // both sides. For example, minX -1.3, maxX 20.2 and advance 22 give originX 2 + 2
                // = 4 and width 4 + 22 + 2 = 28.
                int originX = PADDING + (int) Math.ceil(Math.max(0.0, -bounds.getMinX()));
                int width = originX + (int) Math.ceil(Math.max(advance, bounds.getMaxX())) + PADDING;
                if (x + width > ATLAS_WIDTH) {
                    x = 0;
                    y += cell;
                }
                glyphs[low] = new Glyph(x, y, width, cell, originX, advance);
                x += width;
            }

            BufferedImage image = new BufferedImage(ATLAS_WIDTH, Math.max(1, y + cell), BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = createGraphics(image);
            graphics.setColor(Color.WHITE);
            for (int low = 0; low < 256; low++) {
                Glyph glyph = glyphs[low];
                if (glyph == null) {
                    continue;
                }
                graphics.setFont(sources[low]);
                // The baseline sits PADDING + ascent below the cell top, which is what layout's
                // -PADDING offset relies on.
                graphics.drawString(String.valueOf((char) ((index << 8) | low)),
                        glyph.x + glyph.originX, glyph.y + PADDING + this.ascent);
            }
            graphics.dispose();
            return new Page(glyphs, image);
        }
    }
}
