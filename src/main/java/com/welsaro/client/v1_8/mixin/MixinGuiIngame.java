/*
 * Takes over the sidebar scoreboard while the ScoreboardModule is enabled. Vanilla's
 * renderScoreboard is cancelled, the objective's scores are filtered, trimmed and reversed into a
 * SidebarSnapshot, and the module renders that snapshot inside a DrawBatch pass. If the module is
 * absent or disabled, the vanilla method runs.
 */
package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.DrawBatch;
import com.welsaro.g.ScoreboardModule;
import com.welsaro.g.SidebarSnapshot;
import com.welsaro.g.Welsaro;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.scoreboard.Score;
import net.minecraft.scoreboard.ScoreObjective;
import net.minecraft.scoreboard.ScorePlayerTeam;
import net.minecraft.scoreboard.Scoreboard;
import net.minecraft.util.EnumChatFormatting;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces vanilla's scoreboard render with the Scoreboard module. Cancels the
 * head call and forwards a snapshot of the objective's lines to {@link ScoreboardModule}.
 */
@Mixin(GuiIngame.class)
public abstract class MixinGuiIngame {

    @Inject(method = "renderScoreboard", at = @At("HEAD"), cancellable = true)
    private void welsaro$renderScoreboard(ScoreObjective obj, ScaledResolution sr, CallbackInfo ci) {
        ScoreboardModule m = Welsaro.INSTANCE
                .getModuleManager().get(ScoreboardModule.class);
        if (m == null || !m.isEnabled()) return;
        ci.cancel();

        Scoreboard sb = obj.func_96682_a();
        // Filter hidden/null-named entries before trimming so they don't
        // take up any of the 15 visible rows.
        List<Score> scores = new ArrayList<Score>();
        // The raw collection is cast through Collection so its elements can be iterated as Score.
        for (Score s : (Collection<Score>) (Collection) sb.func_96534_i(obj)) {
            // Entries whose name starts with '#' are dropped along with null names.
            if (s.func_96653_e() == null || s.func_96653_e().startsWith("#")) continue;
            scores.add(s);
        }
        // Keeps only the last 15 filtered entries: with 20, subList(5, 20) is copied into a new
        // list.
        if (scores.size() > 15) scores = new ArrayList<Score>(scores.subList(scores.size() - 15, scores.size()));

        List<SidebarSnapshot.Line> lines = new ArrayList<SidebarSnapshot.Line>();
        // Iterates backwards, so the last kept score becomes the first line: kept scores A, B, C
        // give lines C, B, A.
        for (int i = scores.size() - 1; i >= 0; i--) {
            Score s = scores.get(i);
            // The entry's team, which may be null, is looked up by name and passed with the name
            // to func_96667_a to build the shown text.
            ScorePlayerTeam team = sb.func_96509_i(s.func_96653_e());
            String name = ScorePlayerTeam.func_96667_a(team, s.func_96653_e());
            // Points are the score value with RED formatting prepended.
            String points = EnumChatFormatting.RED + String.valueOf(s.func_96652_c());
            lines.add(new SidebarSnapshot.Line(name, points));
        }
        SidebarSnapshot snap = new SidebarSnapshot(obj.func_96678_d(), lines);

        DrawBatch.beginPass();
        try {
            m.render(snap, sr.func_78326_a(), sr.func_78328_b());
        } finally {
            // endPass is in finally, so the pass is closed even if the module's render throws.
            DrawBatch.endPass();
        }
    }
}
