package com.welsaro.g;

import java.util.List;

/**
 * Scoreboard: draws the sidebar in place of vanilla's, at vanilla's place (right edge, centred a
 * little below the middle), optionally without the red score numbers or the background.
 * MixinGuiIngame hands it the lines, highest score first, at most 15, hidden entries left out.
 */
public class dg extends bd {

    private static final int LINE = 9;
    private static final int MARGIN = 3;

    private final dl numbers = register(new dl("Show Numbers", true));
    private final dl background = register(new dl("Background", true));

    public dg() {
        super("Scoreboard", "A cleaner sidebar, with or without the red numbers", bb.HUD);
        setIcon('\uEB24');
    }

    public void render(ff board, int scaledW, int scaledH) {
        List<ff.Line> lines = board.getLines();
        boolean showNumbers = numbers.get();
        // Vanilla widths: the widest of the title and "name: points" (the name alone without numbers).
        int width = gs.getWidth(board.getTitle());
        for (ff.Line line : lines) {
            String text = showNumbers ? line.getName() + ": " + line.getPoints() : line.getName();
            width = Math.max(width, gs.getWidth(text));
        }
        int height = (lines.size() + 1) * LINE + 1;
        // As vanilla: the bottom line ends a third of the lines' height below the middle.
        int bottom = scaledH / 2 + lines.size() * LINE / 3;
        int top = bottom - height;
        int right = scaledW - MARGIN + 2;
        int left = scaledW - width - MARGIN - 2;
        if (background.get()) {
            gw.drawRoundedRect(left, top, right - left, height, bn.radius(), 0x50000000);
            gw.drawRoundedRect(left, top, right - left, LINE + 1, bn.radius(), 0x30000000);
        }
        int textLeft = left + 2;
        gs.draw(board.getTitle(), textLeft + (width - gs.getWidth(board.getTitle())) / 2, top + 1, 0xFFFFFFFF, false);
        int y = top + LINE + 1;
        for (ff.Line line : lines) {
            gs.draw(line.getName(), textLeft, y, 0xFFFFFFFF, false);
            if (showNumbers) gs.draw(line.getPoints(), right - gs.getWidth(line.getPoints()), y, 0xFFFFFFFF, false);
            y += LINE;
        }
    }
}
