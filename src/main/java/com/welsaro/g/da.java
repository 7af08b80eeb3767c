package com.welsaro.g;

import org.lwjgl.input.Mouse;

/**
 * Freelook: while its key is held the camera turns with the mouse but the player keeps facing the
 * same way. MixinEntityRenderer swaps the camera angles from here into the view while the camera
 * is oriented. No game hook hands modules the mouse movement, so the movement is read from LWJGL's
 * {@link Mouse#getDX()}/{@link Mouse#getDY()} on each tick while the key is held. The static
 * queries read the most recently constructed instance.
 */
public class da extends bd {

    /** Degrees per mouse count, as vanilla turns at the default sensitivity. */
    private static final float DEGREES_PER_COUNT = 0.15f;

    private static da instance;

    private final do_ key = register(new do_("Freelook Key", 70)); // F
    private final dl thirdPerson = register(new dl("Third Person", true));

    private boolean looking;
    private float yaw;
    private float pitch;
    /** The perspective from before freelook switched to third person; -1 when not switched. */
    private int savedPerspective = -1;

    public da() {
        super("Freelook", "Hold the key to look around without turning", bb.VISUAL);
        setIcon('\uEB4D');
        instance = this;
    }

    @ao
    public void onTick(ar event) {
        PlayerSnapshot player = game().player();
        boolean held = key.isBound() && game().inWorld() && player != null && !game().isScreenOpen()
                && game().isKeyDown(key.get());
        if (held && !looking) {
            // The camera starts where the player looks; movement from before the press is dropped.
            yaw = player.yaw();
            pitch = player.pitch();
            Mouse.getDX();
            Mouse.getDY();
            if (thirdPerson.get() && game().perspective() == 0) {
                savedPerspective = 0;
                game().setPerspective(1);
            }
        } else if (held) {
            yaw += Mouse.getDX() * DEGREES_PER_COUNT;
            // Mouse up is a positive DY and looks up, which is a smaller pitch.
            pitch = Math.max(-90f, Math.min(90f, pitch - Mouse.getDY() * DEGREES_PER_COUNT));
        } else if (looking) {
            restorePerspective();
        }
        looking = held;
    }

    @Override
    public void onDisable() {
        if (looking) restorePerspective();
        looking = false;
    }

    private void restorePerspective() {
        if (savedPerspective != -1) game().setPerspective(savedPerspective);
        savedPerspective = -1;
    }

    /** True while the module is on and its key is held in a world. */
    public static boolean isActive() {
        da m = instance;
        return m != null && m.isEnabled() && m.looking;
    }

    public static float cameraYaw() {
        return instance == null ? 0f : instance.yaw;
    }

    public static float cameraPitch() {
        return instance == null ? 0f : instance.pitch;
    }
}
