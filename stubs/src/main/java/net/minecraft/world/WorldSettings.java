// Stand-in for Minecraft 1.8.9: the settings a new world is created with.
package net.minecraft.world;

public final class WorldSettings {
    public enum GameType { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }

    private final long seed;
    private final GameType gameType;
    private final WorldType terrainType;

    public WorldSettings(long seed, GameType gameType, boolean mapFeatures, boolean hardcore, WorldType terrainType) {
        this.seed = seed;
        this.gameType = gameType;
        this.terrainType = terrainType;
    }

    public long func_77160_d() {
        return seed;
    }

    public GameType func_77162_e() {
        return gameType;
    }

    public WorldType func_77165_h() {
        return terrainType;
    }
}
