/*
 * Hands out one ClientFont per weight and size, creating it on first request and reusing it
 * afterwards; each Weight names the font file it loads, and the shortcut methods all go through
 * get.
 */
package com.welsaro.g;

import java.util.HashMap;
import java.util.Map;

/** Caches fonts per weight and size. */
public final class Fonts {

    private Fonts() {}

    public enum Weight {
        REGULAR("poppins-regular"),
        MEDIUM("poppins-medium"),
        SEMIBOLD("poppins-semibold"),
        BOLD("poppins-bold"),
        ICONS("welsaro-icons");

        private final String file;

        Weight(String file) {
            this.file = file;
        }

        public String getFile() {
            return file;
        }

        /**
         * Fonts load as TTF files from the classpath under /assets/welsaro/font/.
         */
        public String getResourcePath() {
            return "/assets/welsaro/font/" + file + ".ttf";
        }
    }

    private static final Map<String, ClientFont> CACHE = new HashMap<>();

    /**
     * Synchronized so the lookup and the insert act as one step, and two threads asking for one
     * key get the same font.
     */
    public static synchronized ClientFont get(Weight weight, float size) {
        // The key joins the constant's name and the float's text, so MEDIUM at 7.0 gives
        // "MEDIUM:7.0"; sizes that differ at all get separate fonts, and entries are never
        // removed.
        String key = weight.name() + ':' + size;
        ClientFont font = CACHE.get(key);
        if (font == null) {
            font = new ClientFont(weight, size);
            CACHE.put(key, font);
        }
        return font;
    }

    public static ClientFont regular(float size) { return get(Weight.REGULAR, size); }
    public static ClientFont medium(float size) { return get(Weight.MEDIUM, size); }
    public static ClientFont semibold(float size) { return get(Weight.SEMIBOLD, size); }
    public static ClientFont bold(float size) { return get(Weight.BOLD, size); }
    public static ClientFont icons(float size) { return get(Weight.ICONS, size); }
}
