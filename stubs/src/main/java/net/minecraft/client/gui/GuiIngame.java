// Stand-in for Minecraft 1.8.9: the in-game overlay (debug screen, sidebar, chat, player list).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.scoreboard.Score;
import net.minecraft.scoreboard.ScoreObjective;
import net.minecraft.scoreboard.ScorePlayerTeam;
import net.minecraft.scoreboard.Scoreboard;

public class GuiIngame extends Gui {
    private final Minecraft mc;
    private final GuiNewChat chat;
    private final GuiPlayerTabOverlay playerList;
    private final GuiOverlayDebug overlayDebug;
    private int updateCounter;

    public GuiIngame(Minecraft mc) {
        this.mc = mc;
        this.overlayDebug = new GuiOverlayDebug(mc);
        this.chat = new GuiNewChat(mc);
        this.playerList = new GuiPlayerTabOverlay(mc);
    }

    public void func_175180_a(float partialTicks) {
        ScaledResolution resolution = new ScaledResolution(mc);
        int width = resolution.func_78326_a();
        int height = resolution.func_78328_b();
        mc.field_71460_t.func_78478_c();
        GlStateManager.func_179147_l();
        if (mc.field_71474_y.field_74330_P) {
            overlayDebug.func_175237_a(resolution);
        }
        Scoreboard scoreboard = mc.field_71441_e.func_96441_U();
        // Only display slot 1 is read; the game first looks for the slot matching the colour of
        // the player's team.
        ScoreObjective sidebar = scoreboard.func_96539_a(1);
        if (sidebar != null) {
            func_180475_a(sidebar, resolution);
        }
        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b(0.0F, height - 48, 0.0F);
        chat.func_146230_a(updateCounter);
        GlStateManager.func_179121_F();
        // The list shows whenever the key is held; the game hides it in an integrated world with
        // one player and no list objective.
        if (mc.field_71474_y.field_74321_H.func_151470_d()) {
            playerList.func_175249_a(width, scoreboard, scoreboard.func_96539_a(0));
        }
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /** The sidebar objective at the right edge: its title, then the scores, highest first ("#" names hidden). */
    private void func_180475_a(ScoreObjective objective, ScaledResolution resolution) {
        Scoreboard scoreboard = objective.func_96682_a();
        List<String> lines = new ArrayList<String>();
        lines.add(objective.func_96678_d());
        List<Score> scores = new ArrayList<Score>(scoreboard.func_96534_i(objective));
        for (int i = scores.size() - 1; i >= 0 && lines.size() <= 15; i--) {
            String name = scores.get(i).func_96653_e();
            if (name.startsWith("#")) {
                continue;
            }
            // The score is joined to the name after a colon, where the game draws it right-aligned
            // in red.
            lines.add(ScorePlayerTeam.func_96667_a(scoreboard.func_96509_i(name), name) + ": " + scores.get(i).func_96652_c());
        }
        int y = resolution.func_78328_b() / 2 - lines.size() * 9 / 2;
        for (String line : lines) {
            int x = resolution.func_78326_a() - mc.field_71466_p.func_78256_a(line) - 3;
            func_73734_a(x - 2, y, resolution.func_78326_a(), y + 9, 0x50000000);
            mc.field_71466_p.func_78276_b(line, x, y, 0x20FFFFFF);
            y += 9;
        }
    }

    public void func_73831_a() {
        updateCounter++;
    }

    public int func_73834_c() {
        return updateCounter;
    }

    public GuiNewChat func_146158_b() {
        return chat;
    }
}
