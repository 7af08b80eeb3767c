// Stand-in for Minecraft 1.8.9: one player's points in an objective.
package net.minecraft.scoreboard;

public class Score {
    private final String player;
    private int points;

    public Score(String player) {
        this.player = player;
    }

    public String func_96653_e() {
        return player;
    }

    public int func_96652_c() {
        return points;
    }

    public void func_96647_c(int points) {
        // The game also tells the scoreboard of the change, but nothing is told here.
        this.points = points;
    }
}
