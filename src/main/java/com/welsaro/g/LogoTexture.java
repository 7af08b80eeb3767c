/*
 * Loads the bundled logo image and draws it as a square texture, uploading it on the first draw
 * and reusing that texture afterwards.
 */
package com.welsaro.g;

import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class LogoTexture {
    private static final String PATH = "/assets/welsaro/textures/gui/logo.png";
    private static TextureHandle texture;
    private static boolean failed;

    private LogoTexture() {
    }

    /**
     * Returns null rather than throwing when the resource is absent or cannot be decoded.
     */
    public static BufferedImage image() {
        try (InputStream input = LogoTexture.class.getResourceAsStream(PATH)) {
            return input == null ? null : ImageIO.read(input);
        } catch (Exception ex) {
            return null;
        }
    }

    public static void draw(float x, float y, float size) {
        // A missing or unreadable image sets failed, so later draws return at once without loading
        // or logging again.
        if (texture == null && !failed) {
            BufferedImage image = image();
            if (image == null) {
                failed = true;
                Welsaro.LOGGER.warn("Welsaro logo texture is missing");
                return;
            }
            texture = Welsaro.platform().uploadSmoothTexture("logo", image);
        }
        if (texture != null) {
            Draw.drawTexture(texture, x, y, size, size);
        }
    }
}
