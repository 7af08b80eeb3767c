// Stand-in for Minecraft 1.8.9: a team, which decorates its players' names.
package net.minecraft.scoreboard;

public abstract class Team {
    public abstract String func_142053_d(String name);
}
