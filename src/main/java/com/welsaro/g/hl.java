package com.welsaro.g;

/**
 * Base of the client's screens, shown in the game through WrappedScreen. Sizes and mouse positions
 * are in scaled GUI pixels; keys are GLFW-style codes.
 */
public abstract class hl {
    private static final int KEY_ESCAPE = 256;

    protected int width;
    protected int height;

    /** Called when the screen is shown and again on every resize. */
    public void setup(int width, int height) {
        this.width = width;
        this.height = height;
        init();
    }

    public void init() {
    }

    public void render(int mouseX, int mouseY, float partialTicks) {
    }

    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        return false;
    }

    public void mouseReleased(int mouseX, int mouseY, int button) {
    }

    /** direction is +1 for the wheel turned up, -1 for down. */
    public void mouseScrolled(int mouseX, int mouseY, double direction) {
    }

    /** Escape closes the screen. */
    public boolean keyPressed(int key) {
        if (key == KEY_ESCAPE) {
            close();
            return true;
        }
        return false;
    }

    public void charTyped(char character) {
    }

    public void tick() {
    }

    public void onClose() {
    }

    public boolean pausesGame() {
        return true;
    }

    protected boolean inWorld() {
        return d.platform().inWorld();
    }

    protected void playClick() {
        d.platform().playClickSound();
    }

    /** Goes back to the screen that was open before this one. */
    protected void close() {
        d.platform().closeScreen(this);
    }
}
