package com.welsaro.g;

/** Panels and the close button of client screens. */
public final class fx {
    private static final float CLOSE_SIZE = 18.0F;

    private fx() {
    }

    /** A dark rounded panel with a soft shadow and a faint edge. */
    public static void drawPanel(float x, float y, float width, float height) {
        d.renderer().shadow(x, y, width, height, 8.0F, 10.0F, 0x70000000);
        gw.drawRoundedRect(x, y, width, height, 8.0F, 0xF2100E17);
        gw.drawRoundedOutline(x, y, width, height, 8.0F, 1.0F, 0x14FFFFFF);
    }

    /** An 18-px close button at (x, y) whose cross lightens on hover. */
    public static void drawClose(String key, float x, float y, int mouseX, int mouseY) {
        float hover = fw.hover(key, isCloseHovered(x, y, mouseX, mouseY));
        gw.drawRoundedRect(x, y, CLOSE_SIZE, CLOSE_SIZE, 5.0F, gr.interpolate(0xCC17161F, 0xFFE5484D, hover));
        int color = gr.interpolate(0xFFB4B2C2, -1, hover);
        float inset = 6.0F;
        gw.drawLine(x + inset, y + inset, x + CLOSE_SIZE - inset, y + CLOSE_SIZE - inset, 1.5F, color);
        gw.drawLine(x + CLOSE_SIZE - inset, y + inset, x + inset, y + CLOSE_SIZE - inset, 1.5F, color);
    }

    public static boolean isCloseHovered(float x, float y, int mouseX, int mouseY) {
        return gw.isHovered(mouseX, mouseY, x, y, CLOSE_SIZE, CLOSE_SIZE);
    }
}
