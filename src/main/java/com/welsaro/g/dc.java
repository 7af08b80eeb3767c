package com.welsaro.g;

/**
 * Tracers: a line from the middle of the screen to every other player in view, so you can see
 * where they are.
 */
public class dc extends bd {

    private final dn colour = register(new dn("Colour", 0xFFFF5555));
    private final dq width = register(new dq("Width", 1.0, 0.5, 4.0, 0.5));

    public dc() {
        super("Tracers", "Draws lines to the players around you", bb.VISUAL);
        setIcon('\uEB1E');
    }

    @ao
    public void onRender2D(au event) {
        fj view = game().worldRenderView(event.getPartialTicks());
        if (view == null || !game().inWorld() || game().isScreenOpen()) return;
        float cx = view.width() / 2f;
        float cy = view.height() / 2f;
        for (OtherPlayer other : game().otherPlayers()) {
            // Aimed at the middle of the body, one block above the feet; players behind the camera
            // project to null and get no line.
            fj.ScreenPoint point = view.project(other.x, other.y + 1.0, other.z);
            if (point != null) gw.drawLine(cx, cy, point.x, point.y, width.getFloat(), colour.get());
        }
    }
}
