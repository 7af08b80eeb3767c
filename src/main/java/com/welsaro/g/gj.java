package com.welsaro.g;

import java.util.HashMap;
import java.util.Map;

/** Caches fonts per weight and size. */
public final class gj {

    private gj() {}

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

    private static final Map<String, gn> CACHE = new HashMap<>();

    /**
     * Fonts are cached for the life of the process and never evicted, so each distinct size asked
     * for stays in memory.
     */
    public static synchronized gn get(Weight weight, float size) {
        // The key holds both weight and exact float size; 12.0f and 12.5f produce separate fonts.
        String key = weight.name() + ':' + size;
        gn font = CACHE.get(key);
        if (font == null) {
            font = new gn(weight, size);
            CACHE.put(key, font);
        }
        return font;
    }

    public static gn regular(float size) { return get(Weight.REGULAR, size); }
    public static gn medium(float size) { return get(Weight.MEDIUM, size); }
    public static gn semibold(float size) { return get(Weight.SEMIBOLD, size); }
    public static gn bold(float size) { return get(Weight.BOLD, size); }
    public static gn icons(float size) { return get(Weight.ICONS, size); }
}
