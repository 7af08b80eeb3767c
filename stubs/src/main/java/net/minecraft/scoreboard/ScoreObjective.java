// Stand-in for Minecraft 1.8.9: a scoreboard objective.
package net.minecraft.scoreboard;

public class ScoreObjective {
    private final Scoreboard scoreboard;
    private String displayName;

    public ScoreObjective(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.displayName = name;
    }

    public Scoreboard func_96682_a() {
        return scoreboard;
    }

    public String func_96678_d() {
        return displayName;
    }

    /**
     * Unlike the game, the scoreboard gets no notice of the change.
     */
    public void func_96681_a(String displayName) {
        this.displayName = displayName;
    }
}
