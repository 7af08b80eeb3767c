// Stand-in for Minecraft 1.8.9: a scoreboard team with a name prefix and suffix.
package net.minecraft.scoreboard;

public class ScorePlayerTeam extends Team {
    private String prefix = "";
    private String suffix = "";

    public void func_96666_b(String prefix) {
        this.prefix = prefix;
    }

    public void func_96662_c(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public String func_142053_d(String name) {
        return prefix + name + suffix;
    }

    public static String func_96667_a(Team team, String name) {
        return team == null ? name : team.func_142053_d(name);
    }
}
