package com.welsaro.g;

/**
 * Shares the world the player is in (the menus, a singleplayer world or a server) with Discord
 * Rich Presence. A world change arrives before the new world and its player are there, so the
 * presence is worked out on the first tick that finds the game in the state the change announced.
 */
public final class WorldShare {

    /** The in-world state a change announced and the presence does not show yet; null when shown. */
    private Boolean pending = Boolean.FALSE;

    @Subscribe
    public void onWorldChange(WorldChangeEvent event) {
        // A newer change replaces one not yet shown, so only the last announced state gets shown.
        pending = event.isInWorld();
    }

    @Subscribe
    public void onTick(TickEvent event) {
        // pending starts as FALSE, so the menus are shown on the first tick the game is out of a
        // world.
        if (pending == null || Welsaro.platform().inWorld() != pending) {
            return;
        }
        pending = null;
        Platform platform = Welsaro.platform();
        DiscordPresence presence = Welsaro.INSTANCE.getDiscordPresence();
        if (!platform.inWorld()) {
            presence.update("In the menus", null);
        } else if (platform.isSingleplayer()) {
            presence.update("Playing singleplayer", platform.worldName());
        } else {
            presence.update("Playing multiplayer", platform.serverAddress());
        }
    }
}
