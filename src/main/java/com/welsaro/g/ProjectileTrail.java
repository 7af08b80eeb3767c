/*
 * Each HUD frame, this keeps a capped list of recent world positions for each projectile id,
 * newest first. It then projects consecutive points to the screen and joins them with lines. A
 * line's alpha fades along the tail and with the time since the projectile was last seen. The
 * trails map carries state between frames. A vanished projectile's trail keeps drawing while it
 * fades for FORGET_MS, and then dropStale removes it. Leaving the world, losing the camera view or
 * disabling the module clears every trail.
 */
package com.welsaro.g;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Draws a colourful trail behind arrows and thrown items. A trail is just the
 * recent path of a projectile - point by point along the flight, we remember
 * where it was and join those points up.
 */
public class ProjectileTrail extends Module {

    private final ColorSetting colour = register(new ColorSetting("Colour", 0xFF4DD0E1));
    private final BooleanSetting rainbow = register(new BooleanSetting("Rainbow", false));
    private final NumberSetting width = register(new NumberSetting("Width", 2.0, 1.0, 6.0, 0.5));
    private final NumberSetting length = register(new NumberSetting("Length", 24.0, 4.0, 60.0, 1.0));
    private final BooleanSetting fade = register(new BooleanSetting("Fade Tail", true));

    // how long a trail lingers once its projectile is gone
    private static final long FORGET_MS = 700L;

    /**
     * Keyed by tracked entity id. Insertion order keeps trails drawn in the order their
     * projectiles were first seen.
     */
    private final Map<Integer, Trail> trails = new LinkedHashMap<>();

    public ProjectileTrail() {
        super("Projectile Trail", "Draws a colourful trail behind arrows and thrown items", Category.VISUAL);
        setIcon('\ueb1e');
    }

    @Override public void onDisable() {
        trails.clear();
    }

    @Subscribe public void onRender2D(HudRenderEvent e) {
        try {
            // Runtime errors are caught here, so a failing frame gives a throttled notice instead
            // of leaving the event handler.
            render(game().worldRenderView(e.getPartialTicks()));
        } catch (RuntimeException x) {
            DevLog.notifyThrottled("trail-render", "Projectile Trail", "render error: " + x, 15000L);
        }
    }

    private void render(CameraView proj) {
        // Nothing can be projected without a camera view or a world, and clearing here stops old
        // trails from carrying over into the next world.
        if (proj == null || !game().inWorld()) {
            trails.clear();
            return;
        }

        long now = System.currentTimeMillis();
        int maxPoints = length.getInt();
        Set<Integer> live = new HashSet<>();

        // grow / refresh a trail for every projectile in the world; a point is
        // added only when the projectile has moved a little since the last one
        for (TrackedEntity p : game().projectiles()) {
            live.add(p.id);
            Trail trail = trails.get(p.id);
            if (trail == null) {
                trail = new Trail();
                trails.put(p.id, trail);
            }
            trail.lastSeen = now;

            double[] last = trail.points.peekFirst();
            // 0.0004 is a squared distance, so a new point needs a move of more than 0.02 units,
            // and a resting arrow adds none. New points go at the head and the oldest are dropped
            // past Length; Length 24 keeps at most 24 points.
            if (last == null || sq(last[0] - p.x, last[1] - p.y, last[2] - p.z) > 0.0004) {
                trail.points.addFirst(new double[]{p.x, p.y, p.z});
                while (trail.points.size() > maxPoints) {
                    trail.points.removeLast();
                }
            }
        }

        if (game().isScreenOpen()) {
            // keep the points fresh but do not draw over an open menu
            dropStale(now, live);
            return;
        }

        float w = width.getFloat();
        boolean fading = fade.get();
        int alpha = colour.getAlpha();

        for (Trail trail : trails.values()) {
            // fadeOut is 1 while the projectile is seen this frame and falls linearly to 0 over
            // FORGET_MS. For example, 350 ms unseen gives (700 - 350) / 700 = 0.5.
            float fadeOut = Math.min(1.0f, Math.max(0.0f, (FORGET_MS - (now - trail.lastSeen)) / (float) FORGET_MS));
            if (fadeOut <= 0.0f) {
                continue;
            }
            double[] previous = null;
            CameraView.ScreenPoint previousScreen = null;
            int index = 0;
            int size = trail.points.size();

            for (double[] point : trail.points) {
                CameraView.ScreenPoint screen = proj.project(point[0], point[1], point[2]);
                // A segment is drawn only when both ends project. A null projection skips the two
                // segments touching that point.
                if (previous != null && previousScreen != null && screen != null) {
                    // Index 0 is the newest point, so tailFade falls from 1 at the head toward
                    // 1/size at the tail. With 24 points, index 12 gives 0.5.
                    float tailFade = fading && size > 1 ? 1.0f - (float) index / (float) size : 1.0f;
                    int a = Math.round(alpha * fadeOut * tailFade);
                    // Segments whose alpha rounds to 3 or less are not drawn.
                    if (a > 3) {
                        // In rainbow mode the colour depends on the point's index, so it changes
                        // along the trail.
                        int base = rainbow.get()
                                ? ColorUtil.chroma(index * 120L, 1.0f, 1.0f)
                                : colour.get();
                        Draw.drawLine(previousScreen.x, previousScreen.y, screen.x, screen.y,
                                w, ColorUtil.withAlpha(base, a));
                    }
                }
                previous = point;
                previousScreen = screen;
                index++;
            }
        }

        // This runs after drawing, so a vanished projectile's trail is still drawn until it has
        // faded.
        dropStale(now, live);
    }

    private void dropStale(long now, Set<Integer> live) {
        Iterator<Map.Entry<Integer, Trail>> it = trails.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Trail> e = it.next();
            // An entry is removed only when it is absent this frame and unseen for longer than
            // FORGET_MS. By then fadeOut is already 0, so nothing is drawn in the gap.
            if (!live.contains(e.getKey()) && now - e.getValue().lastSeen > FORGET_MS) {
                it.remove();
            }
        }
    }

    private static double sq(double x, double y, double z) {
        return x * x + y * y + z * z;
    }

    /** One projectile's recorded path. */
    private static final class Trail {
        /**
         * Newest point first; each entry is {x, y, z}.
         */
        private final Deque<double[]> points = new ArrayDeque<>();
        private long lastSeen;
    }
}
