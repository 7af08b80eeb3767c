package com.welsaro.g;

/**
 * Cosmetic slots; the declaration order is the tab order of the cosmetics screen.
 */
public enum CosmeticSlot {
    CAPE("Capes"),
    HAT("Hats"),
    WINGS("Wings"),
    HALO("Halos");

    private final String displayName;

    CosmeticSlot(String displayName) {
        this.displayName = displayName;
    }

    /** The slot with this name in any case, or null when unknown (e.g. "EMOTES"). */
    public static CosmeticSlot fromString(String name) {
        for (CosmeticSlot slot : values()) {
            // A null name never matches because equalsIgnoreCase(null) is false, so
            // fromString(null) returns null.
            if (slot.name().equalsIgnoreCase(name)) {
                return slot;
            }
        }
        return null;
    }

    /** Plural tab label. */
    public String getDisplayName() {
        return displayName;
    }

    /** Icon-font glyph; every slot uses the generic cosmetic glyph the cosmetics screen shows. */
    public char getIcon() {
        return '\uf6d7';
    }

    /** Model slots are drawn by CosmeticLayer; capes go through the vanilla cape layer. */
    public boolean isModel() {
        // Only CAPE answers false; any slot added later counts as a model slot by default.
        return this != CAPE;
    }
}
