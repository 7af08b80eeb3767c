// Stand-in for Minecraft 1.8.9: one player's points in an objective.
package net.minecraft.scoreboard;

public class Score {
    private final String player;
    private final int points;

    public Score(String player, int points) {
        this.player = player;
        this.points = points;
    }

    public String func_96653_e() {
        return player;
    }

    public int func_96652_c() {
        return points;
    }
}
