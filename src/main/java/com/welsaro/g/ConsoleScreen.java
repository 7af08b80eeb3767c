/*
 * Draws one panel with a connection badge, the console manager's newest output lines and a command
 * field. Each frame copies the lines, clamps the scroll offset against them and draws as many as
 * fit, newest at the bottom. The mouse wheel changes the offset, Enter sends the trimmed field
 * text as a console command packet, and other keys and characters go to the input field.
 */
package com.welsaro.g;

import java.util.List;

/** The backend console: its output, newest at the bottom, and a command line; Enter sends. */
public class ConsoleScreen extends WelsaroScreen.Panels {

    private static final float HEADER = 40.0F;
    private static final float PAD = 12.0F;
    private static final float LINE = 10.0F;

    private final Input input = new Input(256);
    /** Lines scrolled up from the newest one. */
    private int scroll;

    public ConsoleScreen() {
        // The field starts focused, so typing reaches the command line without a click.
        input.focused = true;
    }

    /** One panel, smaller than the two of the other screens; leftX is its left edge. */
    @Override
    protected float totalWidth() {
        return Math.min(width - 24, 460);
    }

    @Override
    protected float panelHeight() {
        return Math.min(height - 24, 300);
    }

    private float closeX() {
        // The close button sits 12 px in from the right edge and is 18 px wide.
        return leftX() + totalWidth() - 12.0F - 18.0F;
    }

    /** How many output lines fit above the command line. */
    private int visibleLines() {
        // The output box is panelHeight - HEADER - 40 high; the extra 6 is the first line's top
        // inset. A 300 px panel gives (300 - 40 - 46) / 10 = 21.4, so 21 lines.
        return Math.max(1, (int) ((panelHeight() - HEADER - 46.0F) / LINE));
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTick) {
        beginMenu();
        float x = leftX();
        float y = panelY();
        float w = totalWidth();
        float h = panelHeight();
        PanelStyle.drawPanel(x, y, w, h);
        Fonts.bold(12.0F).drawString("Console", x + PAD + 4.0F, y + 11.0F, -1);
        SocketManager socket = Welsaro.INSTANCE.getSocketManager();
        boolean connected = socket.isAuthenticated();
        String state = socket.getState().getDisplayName().toUpperCase();
        ClientFont badgeFont = Fonts.semibold(6.5F);
        float badgeX = x + PAD + 4.0F + Fonts.bold(12.0F).getWidth("Console") + 8.0F;
        float badgeWidth = badgeFont.getWidth(state) + 10.0F;
        int badgeColor = connected ? 0xFF3DDC84 : 0xFFFFC857;
        Draw.drawRoundedRect(badgeX, y + 11.0F, badgeWidth, 12.0F, 6.0F, ColorUtil.withAlpha(badgeColor, 0x28));
        badgeFont.drawCentered(state, badgeX + badgeWidth / 2.0F, y + 17.0F - badgeFont.getHeight() / 2.0F + 0.5F, badgeColor);
        PanelStyle.drawClose("console-close", closeX(), y + 11.0F, mouseX, mouseY);

        // Output: the newest lines that fit, moved up by the scroll.
        float outY = y + HEADER;
        float outHeight = h - HEADER - 40.0F;
        Draw.drawRoundedRect(x + PAD, outY, w - PAD * 2.0F, outHeight, 6.0F, 0xCC0B0A10);
        List<String> lines = Welsaro.INSTANCE.getConsoleManager().getLines();
        int shown = visibleLines();
        // mouseScrolled adds ±3 with no bounds, so the clamp runs every frame: with 50 lines and
        // 21 shown, scroll stays in 0..29, and with fewer lines than fit it becomes 0.
        scroll = Math.max(0, Math.min(scroll, lines.size() - shown));
        // end is one past the newest visible line: 50 lines with scroll 3 show indices 26..46.
        int end = lines.size() - scroll;
        ClientFont font = Fonts.regular(7.5F);
        if (lines.isEmpty()) {
            Fonts.medium(8.0F).drawCentered(connected ? "Type help to list the commands" : "Not connected to Welsaro",
                    x + w / 2.0F, outY + outHeight / 2.0F - 4.0F, 0xFF6E6C80);
        }
        for (int i = Math.max(0, end - shown); i < end; i++) {
            String line = lines.get(i);
            // With fewer lines than fit, end - shown is negative, so rows start lower down and the
            // newest line still lands on the bottom row.
            float lineY = outY + 6.0F + (i - (end - shown)) * LINE;
            font.drawString(font.trim(line, w - PAD * 2.0F - 12.0F), x + PAD + 6.0F, lineY,
                    line.startsWith("> ") ? 0xFF9F8CFF : 0xFFD8D6E2);
        }

        input.draw(x + PAD, y + h - 32.0F, w - PAD * 2.0F, 20.0F, "Type a command and press Enter");
        Draw.popMatrix();
        super.render(mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        if (button == 0 && PanelStyle.isCloseHovered(closeX(), panelY() + 11.0F, mouseX, mouseY)) {
            playClick();
            close();
            return true;
        }
        return false;
    }

    @Override
    public void mouseScrolled(int mouseX, int mouseY, double direction) {
        // A positive direction adds to scroll, moving the view 3 lines towards older output.
        scroll += direction > 0 ? 3 : -3;
    }

    @Override
    public boolean keyPressed(int key) {
        if (key == KEY_ENTER || key == KEY_KEYPAD_ENTER) {
            String command = input.get().trim();
            if (!command.isEmpty()) {
                // The server echoes the command with its answer, so nothing is added here.
                Welsaro.INSTANCE.getSocketManager().send(new ConsoleCommandPacket(command));
                input.clear();
                // Scroll returns to 0 so the echoed command and its answer appear at the bottom.
                scroll = 0;
            }
            // Enter is consumed even when the field is empty or blank.
            return true;
        }
        // Other keys go to the field first and reach the screen only if the field does not take
        // them.
        return input.key(key) || super.keyPressed(key);
    }

    @Override
    public void charTyped(char character) {
        input.type(character);
    }
}
