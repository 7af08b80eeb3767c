package com.welsaro.g;

/**
 * Compass HUD: a strip with the directions around where you look, and optionally your waypoints
 * (of this world and dimension) at their bearing. Waypoint markers need the captured world view,
 * which is why {@link Waypoints#projectionNeeded()} asks {@link #showsWaypoints()}.
 */
public class Compass extends HudModule {

    private static final int WIDTH = 180;
    private static final int HEIGHT = 16;
    /** Degrees of heading the strip spans from edge to edge. */
    private static final float SPAN = 180f;
    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    private final BooleanSetting waypoints = register(new BooleanSetting("Show Waypoints", true));
    private final BooleanSetting background = register(new BooleanSetting("Background", true));

    public Compass() {
        super("Compass", "Shows the direction you face and your waypoints", 0.31f, 0.01f);
        setIcon('\uEAE8');
    }

    public boolean showsWaypoints() {
        return waypoints.get();
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public void render(float partialTicks) {
        PlayerSnapshot player = game().inWorld() ? game().player() : null;
        // North up while editing or outside a world.
        float heading = player == null || isEditorOpen() ? 0f : heading(player.yaw());
        if (background.get()) Draw.drawRoundedRect(0, 0, WIDTH, HEIGHT, HudStyle.radius(), 0x6F000000);
        for (int i = 0; i < DIRECTIONS.length; i++) {
            // Each label sits at its multiple of 45 degrees minus the heading, so the direction
            // looked at lands in the centre.
            float x = xFor(i * 45f - heading);
            if (Float.isNaN(x)) continue;
            String label = DIRECTIONS[i];
            // Even indices are N, E, S and W, drawn white; the diagonals are gray.
            GameText.draw(label, x - GameText.getWidth(label) / 2f, 2, i % 2 == 0 ? 0xFFFFFFFF : 0xFFAAAAAA, true);
        }
        if (player != null && waypoints.get()) drawWaypoints(player, heading, partialTicks);
        // The centre mark, where you look.
        Draw.drawRect(WIDTH / 2f - 0.5f, HEIGHT - 3, 1, 3, 0xFFFFFFFF);
    }

    private void drawWaypoints(PlayerSnapshot player, float heading, float partialTicks) {
        // With no Waypoints module or no world view, no markers are drawn.
        Waypoints module = Welsaro.INSTANCE.getModuleManager().get(Waypoints.class);
        CameraView view = game().worldRenderView(partialTicks);
        if (module == null || view == null) return;
        for (Waypoints.Waypoint w : module.getWaypoints()) {
            // Only visible waypoints of the world and dimension of the current view.
            if (!w.visible() || !w.worldKey().equals(view.worldKey()) || !w.dimensionKey().equals(view.dimensionKey())) {
                continue;
            }
            // The yaw that would face the waypoint; Minecraft looks along (-sin yaw, cos yaw).
            float yaw = (float) Math.toDegrees(Math.atan2(-(w.x() - player.x()), w.z() - player.z()));
            float x = xFor(heading(yaw) - heading);
            if (!Float.isNaN(x)) Draw.drawCircle(x, HEIGHT - 3, 2f, w.color());
        }
    }

    /** Compass heading 0..360 (north 0, east 90) of a Minecraft yaw (south 0, west 90). */
    static float heading(float yaw) {
        // Yaw 0 (south) gives 180, yaw 90 (west) gives 270 and yaw -90 (east) gives 90.
        float h = (yaw + 180f) % 360f;
        return h < 0 ? h + 360f : h;
    }

    /**
     * Strip x of a heading offset from the centre, wrapped to -180..180 (350 is -10); NaN within
     * 8 px of the ends, so labels never stick out of the strip.
     */
    static float xFor(float offset) {
        // Handles negative offsets: -370 and 350 both give -10.
        float o = ((offset % 360f) + 540f) % 360f - 180f;
        // The strip is 180 px for 180 degrees, so one pixel per degree.
        float x = o * WIDTH / SPAN;
        // The limit is 82 px from the centre, so offsets beyond 82 degrees are not drawn.
        return Math.abs(x) > WIDTH / 2f - 8f ? Float.NaN : WIDTH / 2f + x;
    }
}
