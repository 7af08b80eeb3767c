package com.welsaro.g;

/**
 * A cosmetic: an id, a display name and the slot it occupies.
 */
public abstract class Cosmetic {
    /**
     * The registry and the server know a cosmetic by its id; the name is only shown.
     */
    private final String id;
    private final String name;
    /**
     * The slot it fills; equipping it replaces whatever the local player wore there.
     */
    private final CosmeticSlot type;

    protected Cosmetic(String id, String name, CosmeticSlot type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public CosmeticSlot getType() {
        return type;
    }

    /** ARGB swatch colour of the cosmetics screen card; the accent colour unless overridden. */
    public int getPreviewColor() {
        return 0xFF7C5CFF;
    }

    /** Lets a failed load be attempted again; cosmetics that load nothing have nothing to retry. */
    public void retryIfFailed() {
    }

    /** Draws the cosmetic against the player's model; cosmetics without a model draw nothing. */
    public void render(PoseTarget target, RenderContext context) {
    }
}
