// Stand-in for Minecraft 1.8.9: the objectives, scores and teams of a world. Every objective is a
// dummy one: scores change only when set (by a command or a server).
package net.minecraft.scoreboard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Scoreboard {
    private final Map<String, ScoreObjective> objectives = new HashMap<String, ScoreObjective>();
    /** Slot 0 is the tab list, 1 the sidebar, 2 below the name. */
    private final ScoreObjective[] slots = new ScoreObjective[3];
    private final Map<ScoreObjective, Map<String, Score>> scores = new HashMap<ScoreObjective, Map<String, Score>>();
    private final Map<String, ScorePlayerTeam> teams = new HashMap<String, ScorePlayerTeam>();
    private final Map<String, ScorePlayerTeam> teamOfPlayer = new HashMap<String, ScorePlayerTeam>();

    public ScoreObjective func_96535_a(String name) {
        ScoreObjective objective = new ScoreObjective(this, name);
        // A name already in use is replaced, while the game throws IllegalArgumentException
        // instead.
        objectives.put(name, objective);
        return objective;
    }

    public ScoreObjective func_96518_b(String name) {
        return objectives.get(name);
    }

    public ScoreObjective func_96539_a(int slot) {
        return slots[slot];
    }

    public void func_96530_a(int slot, ScoreObjective objective) {
        slots[slot] = objective;
    }

    /** The player's score in the objective, made at 0 points when missing. */
    public Score func_96529_a(String player, ScoreObjective objective) {
        Map<String, Score> board = scores.get(objective);
        if (board == null) {
            scores.put(objective, board = new LinkedHashMap<String, Score>());
        }
        Score score = board.get(player);
        if (score == null) {
            board.put(player, score = new Score(player));
        }
        return score;
    }

    /** The objective's scores, lowest first; equal scores by name, Z first (as vanilla sorts them). */
    public Collection<Score> func_96534_i(ScoreObjective objective) {
        Map<String, Score> board = scores.get(objective);
        List<Score> sorted = new ArrayList<Score>(board == null ? Collections.<Score>emptyList() : board.values());
        Collections.sort(sorted, new Comparator<Score>() {
            @Override
            public int compare(Score a, Score b) {
                return a.func_96652_c() != b.func_96652_c() ? Integer.compare(a.func_96652_c(), b.func_96652_c())
                        : b.func_96653_e().compareToIgnoreCase(a.func_96653_e());
            }
        });
        return sorted;
    }

    public ScorePlayerTeam func_96527_f(String name) {
        ScorePlayerTeam team = new ScorePlayerTeam();
        // A team name already in use is replaced, while the game throws instead.
        teams.put(name, team);
        return team;
    }

    public boolean func_151392_a(String player, String team) {
        ScorePlayerTeam found = teams.get(team);
        if (found == null) {
            return false;
        }
        teamOfPlayer.put(player, found);
        return true;
    }

    public ScorePlayerTeam func_96509_i(String player) {
        return teamOfPlayer.get(player);
    }
}
