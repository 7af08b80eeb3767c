// Stand-in for Minecraft 1.8.9: the player list shown while the Tab key is held.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.network.NetworkPlayerInfo;
import net.minecraft.scoreboard.ScoreObjective;
import net.minecraft.scoreboard.ScorePlayerTeam;
import net.minecraft.scoreboard.Scoreboard;

public class GuiPlayerTabOverlay extends Gui {
    private final Minecraft mc;

    public GuiPlayerTabOverlay(Minecraft mc) {
        this.mc = mc;
    }

    /** The name with its team's prefix and suffix. */
    public String func_175243_a(NetworkPlayerInfo info) {
        String name = info.func_178845_a().getName();
        return ScorePlayerTeam.func_96667_a(mc.field_71441_e.func_96441_U().func_96509_i(name), name);
    }

    /** One row per player, centred at the top of the screen. */
    public void func_175249_a(int width, Scoreboard scoreboard, ScoreObjective objective) {
        // Unsorted, one column, no heads, ping, header or footer, unlike Minecraft.
        List<NetworkPlayerInfo> players = new ArrayList<NetworkPlayerInfo>(mc.func_147114_u().func_175106_d());
        int columnWidth = 0;
        for (NetworkPlayerInfo info : players) {
            columnWidth = Math.max(columnWidth, mc.field_71466_p.func_78256_a(func_175243_a(info)));
        }
        int x = width / 2 - (columnWidth + 4) / 2;
        int y = 10;
        func_73734_a(x - 1, y - 1, x + columnWidth + 5, y + players.size() * 9, Integer.MIN_VALUE);
        for (int i = 0; i < players.size(); i++) {
            func_73734_a(x, y + i * 9, x + columnWidth + 4, y + i * 9 + 8, 0x20FFFFFF);
            mc.field_71466_p.func_175063_a(func_175243_a(players.get(i)), x + 2, y + i * 9, -1);
        }
    }
}
