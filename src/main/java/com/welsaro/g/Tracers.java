package com.welsaro.g;

/**
 * Tracers: a line from the middle of the screen to every other player in view, so you can see
 * where they are.
 */
public class Tracers extends Module {

    private final ColorSetting colour = register(new ColorSetting("Colour", 0xFFFF5555));
    private final NumberSetting width = register(new NumberSetting("Width", 1.0, 0.5, 4.0, 0.5));

    public Tracers() {
        super("Tracers", "Draws lines to the players around you", Category.VISUAL);
        setIcon('\uEB1E');
    }

    @Subscribe
    public void onRender2D(HudRenderEvent event) {
        CameraView view = game().worldRenderView(event.getPartialTicks());
        // Lines start at the centre of the world view, so nothing is drawn while a screen covers
        // it.
        if (view == null || !game().inWorld() || game().isScreenOpen()) return;
        // Centre of the view, e.g. 960, 540 for a 1920 by 1080 view.
        float cx = view.width() / 2f;
        float cy = view.height() / 2f;
        for (OtherPlayer other : game().otherPlayers()) {
            // Aimed at the middle of the body, one block above the feet; players behind the camera
            // project to null and get no line.
            CameraView.ScreenPoint point = view.project(other.x, other.y + 1.0, other.z);
            if (point != null) Draw.drawLine(cx, cy, point.x, point.y, width.getFloat(), colour.get());
        }
    }
}
