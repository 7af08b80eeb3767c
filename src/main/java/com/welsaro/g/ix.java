package com.welsaro.g;

/**
 * Shares the world the player is in (the menus, a singleplayer world or a server) with Discord
 * Rich Presence. A world change arrives before the new world is loaded, so the presence is
 * worked out on the next tick.
 */
public final class ix {

    private boolean changed = true;

    @ao
    public void onWorldChange(WorldChangeEvent event) {
        changed = true;
    }

    @ao
    public void onTick(ar event) {
        if (!changed) {
            return;
        }
        changed = false;
        Platform platform = d.platform();
        ae presence = d.INSTANCE.getDiscordPresence();
        if (!platform.inWorld()) {
            presence.update("In the menus", null);
        } else if (platform.isSingleplayer()) {
            presence.update("Playing singleplayer", platform.worldName());
        } else {
            presence.update("Playing multiplayer", platform.serverAddress());
        }
    }
}
