package com.welsaro.g;

/**
 * Quick Play: joins a Hypixel game mode from a menu ({@link QuickPlayScreen}) instead of typing its /play
 * command. The menu opens from this module's settings, or with its key in a world.
 */
public class QuickPlay extends Module {

    private final ButtonSetting open = register(new ButtonSetting("Quick Play Menu", () -> "Open", () -> game().openScreen(new QuickPlayScreen(this))));
    private final KeySetting menuKey = register(new KeySetting("Quick Play Key", -1));

    private boolean menuHeld;

    public QuickPlay() {
        super("Quick Play", "Join a Hypixel game mode from a menu", Category.HYPIXEL);
        setIcon('\uEB6C');
    }

    @Subscribe
    public void onTick(TickEvent event) {
        boolean down = menuKey.isBound() && game().isKeyDown(menuKey.get());
        // Opens on the press only, and never over another screen.
        if (down && !menuHeld && game().inWorld() && !game().isScreenOpen()) game().openScreen(new QuickPlayScreen(this));
        menuHeld = down;
    }
}
