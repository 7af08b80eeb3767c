package com.welsaro.g;

import java.util.List;

/**
 * Scoreboard: draws the sidebar in place of vanilla's, at vanilla's place (right edge, centred a
 * little below the middle), optionally without the red score numbers or the background.
 * MixinGuiIngame hands it the lines, highest score first, at most 15, hidden entries left out.
 */
public class ScoreboardModule extends Module {

    /**
     * LINE is the row height in pixels. The title takes one row above the entries.
     */
    private static final int LINE = 9;
    private static final int MARGIN = 3;

    private final BooleanSetting numbers = register(new BooleanSetting("Show Numbers", true));
    private final BooleanSetting background = register(new BooleanSetting("Background", true));

    public ScoreboardModule() {
        super("Scoreboard", "A cleaner sidebar, with or without the red numbers", Category.HUD);
        setIcon('\uEB24');
    }

    public void render(SidebarSnapshot board, int scaledW, int scaledH) {
        List<SidebarSnapshot.Line> lines = board.getLines();
        boolean showNumbers = numbers.get();
        // Vanilla widths: the widest of the title and "name: points" (the name alone without numbers).
        int width = GameText.getWidth(board.getTitle());
        for (SidebarSnapshot.Line line : lines) {
            String text = showNumbers ? line.getName() + ": " + line.getPoints() : line.getName();
            width = Math.max(width, GameText.getWidth(text));
        }
        // 15 lines give (15 + 1) * 9 + 1 = 145 pixels.
        int height = (lines.size() + 1) * LINE + 1;
        // As vanilla: the bottom line ends a third of the lines' height below the middle.
        int bottom = scaledH / 2 + lines.size() * LINE / 3;
        int top = bottom - height;
        int right = scaledW - MARGIN + 2;
        // The box spans from width + 5 left of the edge to 1 left of it. That leaves 2 pixels of
        // padding on each side of the text.
        int left = scaledW - width - MARGIN - 2;
        if (background.get()) {
            Draw.drawRoundedRect(left, top, right - left, height, HudStyle.radius(), 0x50000000);
            // Darkens only the title row.
            Draw.drawRoundedRect(left, top, right - left, LINE + 1, HudStyle.radius(), 0x30000000);
        }
        int textLeft = left + 2;
        GameText.draw(board.getTitle(), textLeft + (width - GameText.getWidth(board.getTitle())) / 2, top + 1, 0xFFFFFFFF, false);
        int y = top + LINE + 1;
        for (SidebarSnapshot.Line line : lines) {
            GameText.draw(line.getName(), textLeft, y, 0xFFFFFFFF, false);
            // Points are right-aligned to the box's right edge.
            if (showNumbers) GameText.draw(line.getPoints(), right - GameText.getWidth(line.getPoints()), y, 0xFFFFFFFF, false);
            y += LINE;
        }
    }
}
