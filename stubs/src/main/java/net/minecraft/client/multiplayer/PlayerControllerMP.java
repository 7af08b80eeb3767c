// Stand-in for Minecraft 1.8.9: the local player's game mode in the current world.
package net.minecraft.client.multiplayer;

import net.minecraft.world.WorldSettings;

public class PlayerControllerMP {
    private final WorldSettings.GameType gameType;

    public PlayerControllerMP(WorldSettings.GameType gameType) {
        this.gameType = gameType;
    }

    public WorldSettings.GameType func_178889_l() {
        return gameType;
    }

    public boolean func_78762_g() {
        return gameType != WorldSettings.GameType.CREATIVE;
    }
}
