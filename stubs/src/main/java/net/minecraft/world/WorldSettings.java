// Stand-in for Minecraft 1.8.9: the settings a new world is created with (the stand-in uses its
// game mode; it generates no terrain, so seed and type have no effect).
package net.minecraft.world;

public final class WorldSettings {
    public enum GameType { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }

    private final GameType gameType;

    public WorldSettings(long seed, GameType gameType, boolean mapFeatures, boolean hardcore, WorldType terrainType) {
        this.gameType = gameType;
    }

    public GameType func_77162_e() {
        return gameType;
    }
}
