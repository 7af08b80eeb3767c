/*
 * Draws a centred panel with a tab for each game and a grid of mode cards for the selected game,
 * registering click areas with hit every frame. The selected tab index is kept in game between
 * frames. Outside a world, the cards are dimmed and given no click area. In a world, clicking a
 * card sends its /play command as chat and closes the open screen.
 */
package com.welsaro.g;

/**
 * Quick play: the game modes of the quick-play module, grouped by game. Choosing one sends its
 * "/play" command to the server and closes the screen.
 */
public class QuickPlayScreen extends WelsaroScreen {

    private static final float PAD = 14.0F;
    private static final float CARD_HEIGHT = 40.0F;
    private static final float CARD_GAP = 6.0F;

    /** Each game: its name, then pairs of mode name and the id "/play" takes. */
    private static final String[][] GAMES = {
            {"Bed Wars", "Solo", "bedwars_eight_one", "Doubles", "bedwars_eight_two", "3v3v3v3", "bedwars_four_three",
                    "4v4v4v4", "bedwars_four_four"},
            {"SkyWars", "Solo Normal", "solo_normal", "Solo Insane", "solo_insane", "Teams Normal", "teams_normal",
                    "Teams Insane", "teams_insane"},
            {"Duels", "Classic", "duels_classic_duel", "Sumo", "duels_sumo_duel", "UHC", "duels_uhc_duel",
                    "Bridge", "duels_bridge_duel"},
            {"Murder Mystery", "Classic", "murder_classic", "Double Up", "murder_double_up", "Assassins", "murder_assassins"}};

    private final String title;
    /**
     * An index into GAMES for the selected tab; it starts at 0, Bed Wars.
     */
    private int game;

    /** The module may be null (not loaded); the screen then goes by its plain title. */
    public QuickPlayScreen(QuickPlay module) {
        this.title = module == null ? "Quick Play" : module.getName();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTick) {
        beginMenu();

        // The panel is capped at 440 by 260 and keeps a 12-px margin on each side of smaller
        // screens. For example, a 400-wide screen gives w = 376 and x = 12.
        float w = Math.min(width - 24, 440);
        float h = Math.min(height - 24, 260);
        float x = (width - w) / 2.0F;
        float y = (height - h) / 2.0F;
        PanelStyle.drawPanel(x, y, w, h);
        Fonts.bold(12.0F).drawString(title, x + PAD, y + 11.0F, -1);
        // The close button and its hit area cover the same 18-px square near the top right.
        PanelStyle.drawClose("quickplay-close", x + w - 30.0F, y + 11.0F, mouseX, mouseY);
        hit(x + w - 30.0F, y + 11.0F, 18.0F, 18.0F, this::close);

        // Game tabs, in the style of the cosmetics tabs.
        ClientFont tabFont = Fonts.medium(8.0F);
        float tx = x + PAD;
        for (int i = 0; i < GAMES.length; i++) {
            String name = GAMES[i][0];
            // Each tab is as wide as its label plus 9 px on each side, and the next tab starts 4
            // px after it.
            float tw = tabFont.getWidth(name) + 18.0F;
            boolean active = i == game;
            float hover = ButtonStyle.hover("quickplay-tab" + i, Draw.isHovered(mouseX, mouseY, tx, y + 36.0F, tw, 18.0F));
            Draw.drawRoundedRect(tx, y + 36.0F, tw, 18.0F, 9.0F, active ? 0xFF7C5CFF : ColorUtil.interpolate(0xCC17161F, 0xE0221F2E, hover));
            tabFont.drawCentered(name, tx + tw / 2.0F, y + 36.0F + 9.5F - tabFont.getHeight() / 2.0F,
                    active ? -1 : ColorUtil.interpolate(0xFFB4B2C2, -1, hover));
            // The copy is needed because the lambda can only capture an effectively final value,
            // not the loop variable.
            int index = i;
            hit(tx, y + 36.0F, tw, 18.0F, () -> game = index);
            tx += tw + 4.0F;
        }

        // /play is sent as chat, so the modes are dimmed outside a world.
        boolean canJoin = inWorld();
        String[] modes = GAMES[game];
        float gridX = x + PAD;
        float gridY = y + 62.0F;
        float gridWidth = w - PAD * 2.0F;
        // There is one column per 100 px of grid width, clamped to 2..4. For example, w = 440
        // gives gridWidth 412, 4 columns, and cards (412 - 18) / 4 = 98.5 wide.
        int columns = Math.max(2, Math.min(4, (int) (gridWidth / 100.0F)));
        float cardWidth = (gridWidth - CARD_GAP * (columns - 1)) / columns;
        // Entry 0 is the game name, so (length - 1) / 2 mode pairs follow; Murder Mystery's 7
        // entries give 3 cards.
        for (int i = 0; i < (modes.length - 1) / 2; i++) {
            String mode = modes[1 + i * 2];
            String id = modes[2 + i * 2];
            // Cards fill rows from left to right: i % columns picks the column and i / columns
            // picks the row.
            float cx = gridX + i % columns * (cardWidth + CARD_GAP);
            float cy = gridY + i / columns * (CARD_HEIGHT + CARD_GAP);
            // Outside a world, hover is forced off, so the cards keep their resting colours.
            boolean hovered = canJoin && Draw.isHovered(mouseX, mouseY, cx, cy, cardWidth, CARD_HEIGHT);
            // Hover keys use the mode id, so each card has its own hover state even when mode
            // names repeat across games, such as Classic.
            float hover = ButtonStyle.hover("quickplay-mode" + id, hovered);
            Draw.drawRoundedRect(cx, cy, cardWidth, CARD_HEIGHT, 6.0F, ColorUtil.interpolate(0xCC17161F, 0xE0221F2E, hover));
            Draw.drawRoundedOutline(cx, cy, cardWidth, CARD_HEIGHT, 6.0F, 1.0F, ColorUtil.interpolate(0x1CFFFFFF, 0xFF7C5CFF, hover));
            ClientFont font = Fonts.semibold(8.5F);
            // Both labels are trimmed to the card width less 4 px on each side.
            font.drawCentered(font.trim(mode, cardWidth - 8.0F), cx + cardWidth / 2.0F, cy + 9.0F, canJoin ? -1 : 0xFF6E6C80);
            ClientFont idFont = Fonts.regular(6.5F);
            idFont.drawCentered(idFont.trim("/play " + id, cardWidth - 8.0F), cx + cardWidth / 2.0F, cy + 24.0F, 0xFF6E6C80);
            if (canJoin) {
                hit(cx, cy, cardWidth, CARD_HEIGHT, () -> join(id));
            }
        }

        String footer = canJoin ? "Pick a mode to send its /play command." : "Join a server to use quick play.";
        Fonts.regular(6.5F).drawString(footer, x + PAD, y + h - 14.0F, canJoin ? 0xFF6E6C80 : 0xFFFFC857);
        Draw.popMatrix();
        super.render(mouseX, mouseY, partialTick);
    }

    private void join(String id) {
        // The command is sent first; openScreen(null) then closes whatever screen is open.
        Welsaro.platform().sendChat("/play " + id);
        // Closed so the game shows while the server moves the player.
        Welsaro.platform().openScreen(null);
    }
}
