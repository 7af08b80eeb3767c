package com.welsaro.g;

/**
 * Item markers: a dot over every dropped item within range, so items on the ground are easy to
 * find.
 */
public class ItemMarkers extends Module {

    private final ColorSetting colour = register(new ColorSetting("Colour", 0xFFFFD54F));
    private final NumberSetting range = register(new NumberSetting("Range", 32.0, 8.0, 128.0, 8.0));

    public ItemMarkers() {
        super("Item Markers", "Marks dropped items on the ground", Category.SURVIVAL);
        setIcon('\uEAE8');
    }

    /** Whether the camera has to be captured for the markers; only while on. */
    public boolean needsProjection() {
        return isEnabled();
    }

    @Subscribe
    public void onRender2D(HudRenderEvent event) {
        CameraView view = game().worldRenderView(event.getPartialTicks());
        PlayerSnapshot player = game().player();
        // Nothing is drawn while a screen is open, outside a world, or when no view or player is
        // available.
        if (view == null || player == null || !game().inWorld() || game().isScreenOpen()) return;
        double max = range.get() * range.get();
        for (TrackedEntity item : game().droppedItems()) {
            double dx = item.x - player.x(), dy = item.y - player.y(), dz = item.z - player.z();
            // Squared distances are compared, so 32 blocks of range is 1024.
            if (dx * dx + dy * dy + dz * dz > max) continue;
            // A quarter block up, the middle of the floating item.
            CameraView.ScreenPoint point = view.project(item.x, item.y + 0.25, item.z);
            // Items with no screen point are skipped.
            if (point == null) continue;
            // A dark disc of radius 3 under a coloured one of radius 2 gives each marker a 1-pixel
            // outline.
            Draw.drawCircle(point.x, point.y, 3f, 0xA0000000);
            Draw.drawCircle(point.x, point.y, 2f, colour.get());
        }
    }
}
