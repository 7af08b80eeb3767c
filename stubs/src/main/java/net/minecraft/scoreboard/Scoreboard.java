// Stand-in for Minecraft 1.8.9: the objectives, scores and teams a server sends. The stand-in's
// worlds have no server, so the scoreboard stays empty.
package net.minecraft.scoreboard;

import java.util.Collection;
import java.util.Collections;

public class Scoreboard {
    /** Slot 0 is the tab list, 1 the sidebar; no objective is ever shown. */
    public ScoreObjective func_96539_a(int slot) {
        return null;
    }

    /** The objective's scores, lowest first. */
    public Collection<Score> func_96534_i(ScoreObjective objective) {
        return Collections.emptyList();
    }

    public ScorePlayerTeam func_96509_i(String player) {
        return null;
    }
}
