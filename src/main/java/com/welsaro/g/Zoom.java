package com.welsaro.g;

/**
 * Zoom: while the Zoom key (see {@link ClientKeys}) is held, the field of view is divided by the zoom
 * factor. Optionally the cinematic camera is switched on for the zoom and restored afterwards.
 */
public class Zoom extends Module {

    private final NumberSetting factor = register(new NumberSetting("Zoom Factor", 4d, 2d, 10d, 0.5d));
    private final BooleanSetting smoothCamera = register(new BooleanSetting("Smooth Camera", true));

    /** Whether the last call saw the key down. */
    private boolean zooming;
    /** The cinematic camera state from before the zoom switched it on; null when not switched. */
    private Boolean savedSmoothCamera;

    public Zoom() {
        super("Zoom", "Zooms in while the Zoom key is held", Category.VISUAL);
        setIcon('\uEB4D');
        setDefaultEnabled(true);
    }

    /**
     * The field of view to use: {@code fov / factor} while the key is held (70 at 4x gives 17.5),
     * otherwise {@code fov} unchanged. Called by MixinEntityRenderer each time the game asks for
     * the FOV.
     */
    public float applyZoom(float fov) {
        // An open screen counts as the key being released, so opening a menu mid-zoom ends the
        // zoom and restores the camera.
        boolean down = Welsaro.INSTANCE.getKeys().getZoom().isDown() && !game().isScreenOpen();
        // Acts only when the state changes, so the camera is saved once per zoom rather than on
        // every frame.
        if (down != zooming) {
            zooming = down;
            // With Smooth Camera off nothing is saved, and the later restore does nothing.
            if (down && smoothCamera.get()) {
                savedSmoothCamera = game().smoothCamera();
                game().setSmoothCamera(true);
            } else if (!down) {
                restoreCamera();
            }
        }
        return down ? fov / factor.getFloat() : fov;
    }

    @Override
    public void onDisable() {
        // Switched off mid-zoom: put the cinematic camera back as it was.
        zooming = false;
        restoreCamera();
    }

    private void restoreCamera() {
        if (savedSmoothCamera != null) game().setSmoothCamera(savedSmoothCamera);
        // Cleared so a second restore leaves the camera alone.
        savedSmoothCamera = null;
    }
}
