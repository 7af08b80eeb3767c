package com.welsaro.g;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Breadcrumbs: remembers the path you walked and draws it as a line on the ground. The path is
 * kept per world and dimension and starts again when either changes.
 */
public class Breadcrumbs extends Module {

    /** A new point is recorded after moving half a block (0.25 squared). */
    private static final double STEP_SQ = 0.25;

    private final ColorSetting colour = register(new ColorSetting("Colour", 0xFF7C5CFF));
    private final NumberSetting width = register(new NumberSetting("Width", 2.0, 1.0, 6.0, 0.5));
    private final NumberSetting length = register(new NumberSetting("Length", 200.0, 20.0, 1000.0, 10.0));

    /** Newest point first: {x, y, z}. */
    private final Deque<double[]> points = new ArrayDeque<>();
    private String pathKey;

    public Breadcrumbs() {
        super("Breadcrumbs", "Draws the path you have walked", Category.SURVIVAL);
        setIcon('\uEB1E');
    }

    @Override
    public void onDisable() {
        // Re-enabling starts a fresh path, and the next frame sets the key again.
        points.clear();
        pathKey = null;
    }

    @Subscribe
    public void onRender2D(HudRenderEvent event) {
        CameraView view = game().worldRenderView(event.getPartialTicks());
        PlayerSnapshot player = game().player();
        if (view == null || player == null || !game().inWorld()) return;
        // A change of world or dimension clears the path, so no line joins points from different
        // places.
        String key = view.worldKey() + "|" + view.dimensionKey();
        if (!key.equals(pathKey)) {
            points.clear();
            pathKey = key;
        }
        double[] last = points.peekFirst();
        // Slightly above the feet so the line is not hidden in the ground.
        double x = player.x(), y = player.y() + 0.05, z = player.z();
        // Squared distances avoid a square root: a 0.5 block move gives 0.25 and records a point.
        if (last == null || sq(last[0] - x, last[1] - y, last[2] - z) >= STEP_SQ) {
            // The oldest points fall off the tail, so at most Length points are kept; lowering
            // Length trims on the next recorded point.
            points.addFirst(new double[] {x, y, z});
            while (points.size() > length.getInt()) points.removeLast();
        }
        // Points keep being recorded under a screen, but nothing is drawn over it.
        if (game().isScreenOpen()) return;
        CameraView.ScreenPoint previous = null;
        for (double[] point : points) {
            CameraView.ScreenPoint screen = view.project(point[0], point[1], point[2]);
            // A segment needs both ends on screen.
            if (previous != null && screen != null) {
                Draw.drawLine(previous.x, previous.y, screen.x, screen.y, width.getFloat(), colour.get());
            }
            previous = screen;
        }
    }

    private static double sq(double x, double y, double z) {
        return x * x + y * y + z * z;
    }
}
