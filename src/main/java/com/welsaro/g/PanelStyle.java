package com.welsaro.g;

/** Panels and the close button of client screens. */
public final class PanelStyle {
    private static final float CLOSE_SIZE = 18.0F;

    private PanelStyle() {
    }

    /** A dark rounded panel with a soft shadow and a faint edge. */
    public static void drawPanel(float x, float y, float width, float height) {
        Welsaro.renderer().shadow(x, y, width, height, 8.0F, 10.0F, 0x70000000);
        Draw.drawRoundedRect(x, y, width, height, 8.0F, 0xF2100E17);
        Draw.drawRoundedOutline(x, y, width, height, 8.0F, 1.0F, 0x14FFFFFF);
    }

    /** An 18-px close button at (x, y) whose cross lightens on hover. */
    public static void drawClose(String key, float x, float y, int mouseX, int mouseY) {
        float hover = ButtonStyle.hover(key, isCloseHovered(x, y, mouseX, mouseY));
        Draw.drawRoundedRect(x, y, CLOSE_SIZE, CLOSE_SIZE, 5.0F, ColorUtil.interpolate(0xCC17161F, 0xFFE5484D, hover));
        int color = ColorUtil.interpolate(0xFFB4B2C2, -1, hover);
        float inset = 6.0F;
        Draw.drawLine(x + inset, y + inset, x + CLOSE_SIZE - inset, y + CLOSE_SIZE - inset, 1.5F, color);
        Draw.drawLine(x + CLOSE_SIZE - inset, y + inset, x + inset, y + CLOSE_SIZE - inset, 1.5F, color);
    }

    public static boolean isCloseHovered(float x, float y, int mouseX, int mouseY) {
        return Draw.isHovered(mouseX, mouseY, x, y, CLOSE_SIZE, CLOSE_SIZE);
    }
}
