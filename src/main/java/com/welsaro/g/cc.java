package com.welsaro.g;

/**
 * Quick Play: joins a Hypixel game mode from a menu ({@link he}) instead of typing its /play
 * command. The menu opens from this module's settings, or with its key in a world.
 */
public class cc extends bd {

    private final dm open = register(new dm("Quick Play Menu", () -> "Open", () -> game().openScreen(new he(this))));
    private final do_ menuKey = register(new do_("Quick Play Key", -1));

    private boolean menuHeld;

    public cc() {
        super("Quick Play", "Join a Hypixel game mode from a menu", bb.HYPIXEL);
        setIcon('\uEB6C');
    }

    @ao
    public void onTick(ar event) {
        boolean down = menuKey.isBound() && game().isKeyDown(menuKey.get());
        // Opens on the press only, and never over another screen.
        if (down && !menuHeld && game().inWorld() && !game().isScreenOpen()) game().openScreen(new he(this));
        menuHeld = down;
    }
}
