// Stand-in for Minecraft 1.8.9: the chat lines above the hotbar.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.IChatComponent;

import org.apache.logging.log4j.LogManager;

public class GuiNewChat extends Gui {
    private final Minecraft mc;
    private final List<Line> lines = new ArrayList<Line>();

    public GuiNewChat(Minecraft mc) {
        this.mc = mc;
    }

    public void func_146227_a(IChatComponent message) {
        String text = message.func_150260_c();
        LogManager.getLogger().info("[CHAT] {}", text);
        // Unlike the game, a long message is stored as one line rather than wrapped to the chat
        // width.
        lines.add(0, new Line(text, mc.field_71456_v.func_73834_c()));
        if (lines.size() > 100) {
            lines.remove(100);
        }
    }

    /** Newest line at the bottom; lines fade after 10 s unless the chat screen is open. */
    public void func_146230_a(int updateCounter) {
        boolean open = mc.field_71462_r instanceof GuiChat;
        // The game's chat opacity, scale and visibility settings are not applied in this stub.
        for (int i = 0; i < lines.size() && i < (open ? 20 : 10); i++) {
            Line line = lines.get(i);
            int age = updateCounter - line.tick;
            if (age >= 200 && !open) {
                continue;
            }
            double fade = open ? 1.0D : Math.min(1.0D, (1.0D - age / 200.0D) * 10.0D);
            int alpha = (int) (255 * fade * fade);
            if (alpha <= 3) {
                continue;
            }
            int y = -i * 9;
            func_73734_a(0, y - 9, 322, y, alpha / 2 << 24);
            mc.field_71466_p.func_175063_a(line.text, 0.0F, y - 8, 0xFFFFFF | alpha << 24);
        }
    }

    private static final class Line {
        final String text;
        final int tick;

        Line(String text, int tick) {
            this.text = text;
            this.tick = tick;
        }
    }
}
