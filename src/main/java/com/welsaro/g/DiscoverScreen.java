/*
 * Draws a centred panel listing the featured servers from FeaturedServers, refetching them each
 * time the screen opens and on the Refresh button. render lays out the panel and header, then
 * drawList draws a clipped, scrollable column of rows. Each row has an icon or initial, name,
 * address, player count and a Join button that asks the platform to connect. While the list is
 * empty, it shows a loading note, the fetch error, or an empty-state message.
 */
package com.welsaro.g;

import java.util.List;
import java.util.Locale;

/** Discover: the featured servers from the backend with icon, name, address and player count. */
public class DiscoverScreen extends WelsaroScreen {

    /**
     * Layout in scaled GUI pixels: rows are 40 high with a 5-pixel gap, so they repeat every 45
     * pixels.
     */
    private static final float PAD = 14.0F;
    private static final float ROW = 40.0F;
    private static final float ROW_GAP = 5.0F;

    @Override
    public void init() {
        // The list is fetched again each time the screen opens; icons arrive as they download.
        FeaturedServers.refresh();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTick) {
        beginMenu();

        // The panel is at most 420 by 320, keeps a 12-pixel margin on each side of smaller
        // screens, and is centred.
        float w = Math.min(width - 24, 420);
        float h = Math.min(height - 24, 320);
        float x = (width - w) / 2.0F;
        float y = (height - h) / 2.0F;
        PanelStyle.drawPanel(x, y, w, h);
        Fonts.bold(12.0F).drawString("Discover", x + PAD, y + 11.0F, -1);
        Fonts.regular(6.5F).drawString("Featured servers", x + PAD, y + 25.0F, 0xFF6E6C80);
        PanelStyle.drawClose("discover-close", x + w - 30.0F, y + 11.0F, mouseX, mouseY);
        hit(x + w - 30.0F, y + 11.0F, 18.0F, 18.0F, this::close);
        // The refresh button sits left of the close button and is disabled, reading Loading...,
        // while a fetch runs.
        button("discover-refresh", FeaturedServers.isLoading() ? "Loading..." : "Refresh", x + w - 36.0F - 64.0F, y + 11.0F, 64.0F,
                ButtonStyle.Style.DEFAULT, !FeaturedServers.isLoading(), mouseX, mouseY, FeaturedServers::refresh);

        // The list starts below the 42-pixel header and ends PAD above the panel's bottom.
        drawList(x, y + 42.0F, w, h - 42.0F - PAD, mouseX, mouseY);
        Draw.popMatrix();
        super.render(mouseX, mouseY, partialTick);
    }

    private void drawList(float x, float top, float w, float height, int mouseX, int mouseY) {
        List<FeaturedServers.Server> servers = FeaturedServers.get();
        if (servers.isEmpty()) {
            // Loading takes precedence, then the fetch error, then the empty message.
            String text = FeaturedServers.isLoading() ? "Loading servers..." : FeaturedServers.getError() != null ? FeaturedServers.getError() : "No featured servers right now";
            Fonts.medium(8.0F).drawCentered(text, x + w / 2.0F, top + height / 2.0F - 4.0F, 0xFF6E6C80);
            return;
        }
        // Scroll range is the list's total height minus the visible height, never below zero; for
        // example, 10 servers in a 236-pixel area give 10*45-5-236 = 209.
        maxScroll = Math.max(0.0F, servers.size() * (ROW + ROW_GAP) - ROW_GAP - height);
        float scroll = scroll();

        scissor(x, top, w, height);
        for (int i = 0; i < servers.size(); i++) {
            FeaturedServers.Server server = servers.get(i);
            float ry = top + i * (ROW + ROW_GAP) - scroll;
            // Rows wholly above or below the visible area are skipped; the scissor clips rows that
            // are partly visible.
            if (ry + ROW < top || ry > top + height) continue;
            float rx = x + PAD;
            float rw = w - PAD * 2.0F;
            float hover = ButtonStyle.hover(server, Draw.isHovered(mouseX, mouseY, rx, ry, rw, ROW));
            Draw.drawRoundedRect(rx, ry, rw, ROW, 6.0F, ColorUtil.interpolate(0xCC17161F, 0xE0221F2E, hover));
            Draw.drawRoundedOutline(rx, ry, rw, ROW, 6.0F, 1.0F, 0x1CFFFFFF);

            TextureHandle icon = RemoteImages.get(server.icon);
            if (icon != null) {
                Draw.drawTexture(icon, rx + 4.0F, ry + 4.0F, 32.0F, 32.0F);
            } else {
                // Until the icon arrives (or when there is none) the server's initial stands in.
                Draw.drawRoundedGradient(rx + 4.0F, ry + 4.0F, 32.0F, 32.0F, 6.0F, 0xFF7C5CFF, 0xFF5B3FD9);
                Fonts.bold(12.0F).drawCentered(server.name.substring(0, 1).toUpperCase(Locale.ROOT), rx + 20.0F, ry + 14.0F, -1);
            }
            // Name and address are trimmed to the row width minus the 44-pixel icon column and 130
            // pixels kept for the player count and Join button.
            float textWidth = rw - 44.0F - 130.0F;
            ClientFont nameFont = Fonts.semibold(9.0F);
            nameFont.drawString(nameFont.trim(server.name, textWidth), rx + 44.0F, ry + 9.0F, -1);
            ClientFont addressFont = Fonts.regular(7.0F);
            addressFont.drawString(addressFont.trim(server.address, textWidth), rx + 44.0F, ry + 22.0F, 0xFFB4B2C2);

            // A negative count hides the player label.
            if (server.players >= 0) {
                // Locale.US grouping turns 1234 into 1,234 playing.
                String players = String.format(Locale.US, "%,d playing", server.players);
                ClientFont font = Fonts.medium(7.0F);
                // The label ends 64 pixels from the row's right edge, clear of the 50-pixel Join
                // button.
                float px = rx + rw - 64.0F - font.getWidth(players);
                Draw.drawCircle(px - 6.0F, ry + 20.0F, 2.5F, 0xFF3DDC84);
                font.drawVCentered(players, px, ry + 20.0F, 0xFFB4B2C2);
            }
            // The index keeps each row's button id distinct.
            button("discover-join" + i, "Join", rx + rw - 56.0F, ry + 11.0F, 50.0F, ButtonStyle.Style.ACCENT, true, mouseX, mouseY,
                    () -> Welsaro.platform().connectToServer(server.name, server.address, this));
        }
        endScissor();
    }
}
