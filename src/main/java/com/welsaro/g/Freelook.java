package com.welsaro.g;

/**
 * Freelook: while its key is held the mouse turns the camera but the player keeps facing the same
 * way. MixinEntityRenderer hands the mouse turn vanilla would give the player to {@link #turn}, and
 * swaps the camera angles from here into the view while the camera is oriented. The static queries
 * read the most recently constructed instance.
 */
public class Freelook extends Module {

    private static Freelook instance;

    private final KeySetting key = register(new KeySetting("Freelook Key", 70)); // F
    private final BooleanSetting thirdPerson = register(new BooleanSetting("Third Person", true));

    private boolean looking;
    private float yaw;
    private float pitch;
    /** The perspective from before freelook switched to third person; -1 when not switched. */
    private int savedPerspective = -1;

    public Freelook() {
        super("Freelook", "Hold the key to look around without turning", Category.VISUAL);
        setIcon('\uEB4D');
        instance = this;
    }

    @Subscribe
    public void onTick(TickEvent event) {
        PlayerSnapshot player = game().player();
        boolean held = key.isBound() && game().inWorld() && player != null && !game().isScreenOpen()
                && game().isKeyDown(key.get());
        if (held && !looking) {
            // The camera starts where the player looks.
            yaw = player.yaw();
            pitch = player.pitch();
            // Only first person (0) is switched; a view already in third person is left alone and
            // never restored.
            if (thirdPerson.get() && game().perspective() == 0) {
                savedPerspective = 0;
                game().setPerspective(1);
            }
        } else if (!held && looking) {
            restorePerspective();
        }
        // Set after the checks above so they compare against the previous tick. Opening a screen
        // or leaving the world also counts as a release.
        looking = held;
    }

    @Override
    public void onDisable() {
        // Restores before clearing looking, or turning the module off mid-look would leave the
        // view in third person.
        if (looking) restorePerspective();
        looking = false;
    }

    private void restorePerspective() {
        if (savedPerspective != -1) game().setPerspective(savedPerspective);
        savedPerspective = -1;
    }

    /** True while the module is on and its key is held in a world. */
    public static boolean isActive() {
        Freelook m = instance;
        return m != null && m.isEnabled() && m.looking;
    }

    /**
     * Takes a mouse turn while active, as vanilla's Entity.setAngles would apply it to the player
     * (0.15 degrees per unit, pitch clamped to -90..90); false when inactive, so the player turns.
     */
    public static boolean turn(float yawTurn, float pitchTurn) {
        if (!isActive()) return false;
        // Example: a yaw turn of 100 moves the camera 15 degrees.
        instance.yaw += yawTurn * 0.15f;
        // Subtracted, as vanilla does for pitch; the clamp stops the camera flipping over.
        instance.pitch = Math.max(-90f, Math.min(90f, instance.pitch - pitchTurn * 0.15f));
        return true;
    }

    public static float cameraYaw() {
        // 0 before any instance exists.
        return instance == null ? 0f : instance.yaw;
    }

    public static float cameraPitch() {
        return instance == null ? 0f : instance.pitch;
    }
}
