package com.welsaro.g;

/**
 * A module drawn on the HUD. Its place is kept relative to the scaled screen (0..1 for the left
 * and top edge), so it stays put when the window or GUI scale changes; it draws itself in local
 * coordinates from (0, 0) to (getWidth(), getHeight()).
 */
public abstract class HudModule extends Module {

    /**
     * Fractions of the scaled screen. setRelativePosition always keeps them within 0..1, including
     * the constructor's defaults.
     */
    private float relativeX;
    private float relativeY;

    protected HudModule(String name, String description, float relativeX, float relativeY) {
        this(name, description, Category.HUD, relativeX, relativeY);
    }

    protected HudModule(String name, String description, Category category, float relativeX, float relativeY) {
        super(name, description, category);
        setRelativePosition(relativeX, relativeY);
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void render(float partialTicks);

    /** True while the HUD editor is open, so modules can show a preview instead of live data. */
    public boolean isEditorOpen() {
        Platform game = game();
        return game != null && game.currentScreen() instanceof HudEditorScreen;
    }

    /** Clamped to 0..1. */
    public void setRelativePosition(float x, float y) {
        this.relativeX = Math.max(0.0F, Math.min(1.0F, x));
        this.relativeY = Math.max(0.0F, Math.min(1.0F, y));
    }

    public float getRelativeX() {
        return relativeX;
    }

    public float getRelativeY() {
        return relativeY;
    }

    /** Left edge on a screen this wide, kept so the module stays fully on screen. */
    public int getX(int screenWidth) {
        return Math.max(0, Math.min(screenWidth - getWidth(), Math.round(relativeX * screenWidth)));
    }

    /** Top edge on a screen this high, kept so the module stays fully on screen. */
    public int getY(int screenHeight) {
        return Math.max(0, Math.min(screenHeight - getHeight(), Math.round(relativeY * screenHeight)));
    }

    /** Draws the module at its place on a scaled screen of this size. */
    public void renderAt(int screenWidth, int screenHeight, float partialTicks) {
        // The finally pops the matrix even when render throws, so one failing module does not
        // shift everything drawn after it.
        Draw.pushMatrix();
        try {
            Draw.translate(getX(screenWidth), getY(screenHeight));
            render(partialTicks);
        } finally {
            Draw.popMatrix();
        }
    }
}
