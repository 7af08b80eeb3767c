package com.welsaro.g;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the client's screens, shown in the game through WrappedScreen. Sizes and mouse positions
 * are in scaled GUI pixels; keys are GLFW-style codes.
 */
public abstract class WelsaroScreen {
    // The keys the screens take, as GLFW codes.
    static final int KEY_ESCAPE = 256;
    static final int KEY_ENTER = 257;
    static final int KEY_TAB = 258;
    static final int KEY_BACKSPACE = 259;
    static final int KEY_DELETE = 261;
    static final int KEY_KEYPAD_ENTER = 335;

    protected int width;
    protected int height;

    /**
     * Starts at 0 and is only ever aimed at 1, so a screen fades in once and never fades out.
     */
    private final AnimatedFloat openAnimation = new AnimatedFloat(0.0F, 9.0F);
    // The screen's scrolled list: the wheel moves the target, the list eases after it.
    protected final AnimatedFloat scrollAnimation = new AnimatedFloat(0.0F, 14.0F);
    protected float scrollTarget;
    /**
     * Set by subclasses while laying out; scrollTarget is kept within 0..maxScroll.
     */
    protected float maxScroll;

    // Buttons are recorded while drawing, so clicks hit exactly what was drawn.
    private final List<float[]> hitBoxes = new ArrayList<>();
    private final List<Runnable> hitActions = new ArrayList<>();
    /**
     * No clip by default, so boxes recorded outside a scissor are kept whole.
     */
    private float clipTop = -Float.MAX_VALUE;
    private float clipBottom = Float.MAX_VALUE;

    /** Called when the screen is shown and again on every resize. */
    public void setup(int width, int height) {
        // The size is stored before init, so init can lay out against it.
        this.width = width;
        this.height = height;
        init();
    }

    public void init() {
    }

    public void render(int mouseX, int mouseY, float partialTicks) {
    }

    /** A left click runs the topmost box recorded under the mouse. */
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        // Only the left button triggers boxes; other buttons report the click as not taken.
        if (button != 0) return false;
        // Walked from last to first. A box recorded later was drawn on top, so it wins where boxes
        // overlap.
        for (int i = hitBoxes.size() - 1; i >= 0; i--) {
            float[] box = hitBoxes.get(i);
            if (Draw.isHovered(mouseX, mouseY, box[0], box[1], box[2], box[3])) {
                // The sound plays before the action, which may close or replace this screen.
                playClick();
                hitActions.get(i).run();
                return true;
            }
        }
        return false;
    }

    public void mouseReleased(int mouseX, int mouseY, int button) {
    }

    /** direction is +1 for the wheel turned up, -1 for down; it scrolls the list 30px. */
    public void mouseScrolled(int mouseX, int mouseY, double direction) {
        // Wheel up lowers the target and the size of the turn is ignored. From 0 with maxScroll
        // 100, one down notch gives 30, and one up notch stays at 0. A direction of 0 changes
        // nothing.
        scrollTarget = Math.max(0.0F, Math.min(maxScroll, scrollTarget - (float) Math.signum(direction) * 30.0F));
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
        return Welsaro.platform().inWorld();
    }

    protected void playClick() {
        Welsaro.platform().playClickSound();
    }

    /** Goes back to the screen that was open before this one. */
    protected void close() {
        Welsaro.platform().closeScreen(this);
    }

    /**
     * Starts a frame: the menu background (or the shade over the world, fading in) and no click
     * boxes yet. Returns how far the screen has opened, 0 to 1.
     */
    protected float beginFrame(int shade) {
        // Aimed at 1 on every frame, so the value only rises.
        openAnimation.setTarget(1.0F);
        float appear = AnimatedFloat.easeOutCubic(openAnimation.update());
        // Out of a world the menu background is drawn in full at once; only the shade over the
        // world fades with appear.
        if (!inWorld()) {
            Draw.drawMenuBackground(width, height);
        } else {
            Draw.drawRect(0, 0, width, height, ColorUtil.fade(shade, appear));
        }
        // Boxes are cleared each frame, so only what is drawn after this call can be clicked.
        hitBoxes.clear();
        hitActions.clear();
        return appear;
    }

    /** beginFrame for a menu that zooms in as it opens; the matrix it pushes is popped by the screen. */
    protected void beginMenu() {
        float appear = beginFrame(0xA0000000);
        Draw.pushMatrix();
        // The scale grows from 0.94 when just opened to 1.0 when fully open, about the screen
        // centre.
        Draw.scaleAround(width / 2.0F, height / 2.0F, 0.94F + 0.06F * appear);
    }

    /** The list's scroll this frame, its target kept within 0..maxScroll. */
    protected float scroll() {
        // Clamped again because maxScroll can shrink after the last wheel turn. A target of 200
        // with maxScroll now 120 becomes 120.
        scrollTarget = Math.max(0.0F, Math.min(maxScroll, scrollTarget));
        scrollAnimation.setTarget(scrollTarget);
        return scrollAnimation.update();
    }

    /** Clips drawing to the box; click boxes recorded until endScissor are cut to it as well. */
    protected void scissor(float x, float y, float w, float h) {
        Draw.scissor(x, y, w, h);
        // Only the vertical extent is kept, so boxes are cut at the top and bottom but not at the
        // sides.
        clipTop = y;
        clipBottom = y + h;
    }

    protected void endScissor() {
        clipTop = -Float.MAX_VALUE;
        clipBottom = Float.MAX_VALUE;
        Draw.endScissor();
    }

    protected void button(String key, String label, float x, float y, float w, ButtonStyle.Style style, boolean enabled, int mouseX, int mouseY,
            Runnable action) {
        // Buttons are always 18px tall. Disabled ones never show hover and record no box.
        boolean hovered = enabled && Draw.isHovered(mouseX, mouseY, x, y, w, 18.0F);
        ButtonStyle.drawBackground(key, x, y, w, 18.0F, style, hovered, enabled);
        ButtonStyle.drawLabel(key, label, '\0', x, y, w, 18.0F, style, enabled);
        if (enabled) hit(x, y, w, 18.0F, action);
    }

    protected void hit(float x, float y, float w, float h, Runnable action) {
        // Inside a scrolled list only the visible part of a box can be clicked.
        float top = Math.max(y, clipTop);
        float bottom = Math.min(y + h, clipBottom);
        // A box wholly outside the clip is dropped. With y 90 and h 18 against clipBottom 80,
        // bottom is 80, which is at or below top 90.
        if (bottom <= top) return;
        hitBoxes.add(new float[] {x, top, w, bottom - top});
        hitActions.add(action);
    }

    /** A count (of unread messages) in a red pill whose right end is at right. */
    protected static void drawCount(int count, float right, float top) {
        String text = String.valueOf(count);
        // At least 12px wide, so a one-digit count still gives a round pill: height 12, radius 6.
        float pill = Math.max(12.0F, Fonts.bold(6.5F).getWidth(text) + 6.0F);
        Draw.drawRoundedRect(right - pill, top, pill, 12.0F, 6.0F, 0xFFE5484D);
        Fonts.bold(6.5F).drawCentered(text, right - pill / 2.0F, top + 2.5F, -1);
    }

    /** A one-line text box of the screens; it takes typing and Backspace while focused. */
    static final class Input {
        private final StringBuilder text = new StringBuilder();
        /**
         * This caps typed characters only; set() stores the value whatever its length.
         */
        private final int maxLength;
        boolean focused;

        Input(int maxLength) {
            this.maxLength = maxLength;
        }

        String get() {
            return text.toString();
        }

        void set(String value) {
            text.setLength(0);
            text.append(value);
        }

        void clear() {
            text.setLength(0);
        }

        void type(char character) {
            // An input that is not focused ignores typing.
            if (focused && text.length() < maxLength) {
                text.append(character);
            }
        }

        /** Backspace deletes the last character; returns whether the key was taken. */
        boolean key(int key) {
            // On an empty box Backspace returns false, so the screen can handle the key itself.
            if (focused && key == KEY_BACKSPACE && text.length() > 0) {
                text.setLength(text.length() - 1);
                return true;
            }
            return false;
        }

        void draw(float x, float y, float width, float height, String hint) {
            draw(text.toString(), focused, x, y, width, height, hint);
        }

        /** Draws a box holding the text, the hint while it is empty and a caret while focused. */
        static void draw(String text, boolean focused, float x, float y, float width, float height, String hint) {
            Draw.drawRoundedRect(x, y, width, height, 4.0F, focused ? 0xE0221F2E : 0xCC17161F);
            Draw.drawRoundedOutline(x, y, width, height, 4.0F, 1.0F, focused ? 0xFF7C5CFF : 0x1CFFFFFF);
            ClientFont font = Fonts.regular(8.0F);
            String shown = text;
            // The end of a long text stays in view.
            while (!shown.isEmpty() && font.getWidth(shown) > width - 14.0F) {
                shown = shown.substring(1);
            }
            float middle = y + height / 2.0F + 0.5F;
            if (shown.isEmpty()) {
                // The hint is dimmer while the box is focused.
                font.drawVCentered(font.trim(hint == null ? "" : hint, width - 14.0F), x + 6.0F, middle, focused ? 0x806E6C80 : 0xFF6E6C80);
            }
            // end is where the caret goes: just past the text, or at the left padding when the box
            // is empty.
            float end = shown.isEmpty() ? x + 6.0F : font.drawString(shown, x + 6.0F, middle - font.getHeight() / 2.0F, -1);
            // The caret blinks, shown during even half-second spans of wall-clock time.
            if (focused && System.currentTimeMillis() / 500 % 2 == 0) {
                Draw.drawRect(end + 0.5F, y + 5.0F, 1.0F, height - 10.0F, 0xFFB4B2C2);
            }
        }
    }

    /** A screen of two panels side by side, a sidebar and the main panel, centred together. */
    abstract static class Panels extends WelsaroScreen {
        protected static final float GAP = 6.0F;

        protected float totalWidth() {
            // At most 580 wide with a 12px margin on each side; a 400px screen gives 376.
            return Math.min(width - 24, 580);
        }

        protected float panelHeight() {
            return Math.min(height - 24, 340);
        }

        protected float leftX() {
            return (width - totalWidth()) / 2.0F;
        }

        protected float panelY() {
            return (height - panelHeight()) / 2.0F;
        }

        protected float leftWidth() {
            // The sidebar takes 30% of the total, up to 154px; 376 gives 112.8.
            return Math.min(154.0F, totalWidth() * 0.3F);
        }

        protected float rightX() {
            return leftX() + leftWidth() + GAP;
        }

        protected float rightWidth() {
            // What is left after the sidebar and the gap: 376 - 112.8 - 6 = 257.2.
            return totalWidth() - leftWidth() - GAP;
        }
    }
}
