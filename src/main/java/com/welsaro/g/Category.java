package com.welsaro.g;

/** Module categories, in the order the mod menu lists them. */
public enum Category {
    HUD("HUD"),
    VISUAL("Visual"),
    SURVIVAL("Survival"),
    HYPIXEL("Hypixel"),
    MISC("Misc");

    /**
     * The menu shows this label; the constant's own name is not shown.
     */
    private final String displayName;

    Category(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
