/*
 * Full-screen menu where the player browses owned cosmetics by slot and owned emotes, toggles
 * cosmetics, and assigns emotes to an eight-slot wheel through a modal picker. A left sidebar
 * shows a rotatable preview of the player, drawn live in a world or from the current skin texture
 * otherwise. A right panel holds the tabs, a scrollable card grid and a sync status. Layout comes
 * from small helpers derived from the screen size, and the draw methods and click handlers
 * recompute the same geometry, so each hit test matches what the last frame drew. The tab string,
 * scroll values, drag state and the emote being picked are the state shared between rendering and
 * input.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.List;

public class CosmeticsScreen extends WelsaroScreen {

    private static final float GAP = 6.0F;
    private static final float HEADER = 40.0F;
    private static final float PAD = 10.0F;
    private static final int CARD_HEIGHT = 66;
    private static final int CARD_GAP = 6;
    private static final float TAB_ROW = 22.0F;
    /**
     * Key for the emote list; it is not a CosmeticSlot constant, so code checks for it before
     * calling CosmeticSlot.valueOf.
     */
    private static final String EMOTES_TAB = "EMOTES";

    public static boolean requireConnection = true;

    /**
     * Opens the screen directly on the emotes tab instead of the default cape tab.
     */
    public static CosmeticsScreen emotes() {
        CosmeticsScreen emotes = new CosmeticsScreen();
        emotes.tab = EMOTES_TAB;
        return emotes;
    }

    /**
     * Drives the open transition: its eased value fades the in-world backdrop and scales the
     * panels from 0.94 to full size.
     */
    private final AnimatedFloat openAnimation = new AnimatedFloat(0.0F, 9.0F);
    /**
     * Smoothed grid scroll offset that follows scrollTarget, which is what input changes.
     */
    private final AnimatedFloat scrollAnimation = new AnimatedFloat(0.0F, 14.0F);
    /**
     * Smoothed preview yaw, starting at 160; dragging moves its target.
     */
    private final AnimatedFloat yawAnimation = new AnimatedFloat(160.0F, 10.0F);

    /**
     * Current tab: either a CosmeticSlot constant name or EMOTES_TAB, since getItems accepts
     * nothing else.
     */
    private String tab = CosmeticSlot.CAPE.name();
    private float scrollTarget;
    /**
     * Largest scroll offset for the current tab, recomputed by drawGrid each frame and used by
     * mouseScrolled to clamp.
     */
    private float maxScroll;
    /**
     * True from a left press on the sidebar preview until the next mouse release.
     */
    private boolean dragging;
    private int lastDragX;

    /**
     * Asks the skin manager, when there is one, to refresh so the out-of-world preview has a
     * current skin.
     */
    @Override
    public void init() {
        SkinManager textures = Welsaro.INSTANCE.getSkinManager();
        if (textures != null) {
            textures.refresh();
        }
    }

    /**
     * Combined width of both panels: 12 units of margin on each side, capped at 580.
     */
    private float totalWidth() {
        return Math.min(width - 24, 580);
    }

    /**
     * Panel height with 12 units of margin above and below, capped at 340.
     */
    private float panelHeight() {
        return Math.min(height - 24, 340);
    }

    private float leftX() {
        return (width - totalWidth()) / 2.0F;
    }

    private float panelY() {
        return (height - panelHeight()) / 2.0F;
    }

    /**
     * Sidebar gets 30% of the total width, up to 154; on a 480-wide screen totalWidth is 456, the
     * sidebar 136.8 and rightWidth 456 - 136.8 - 6 = 313.2.
     */
    private float leftWidth() {
        return Math.min(154.0F, totalWidth() * 0.3F);
    }

    private float rightX() {
        return leftX() + leftWidth() + GAP;
    }

    private float rightWidth() {
        return totalWidth() - leftWidth() - GAP;
    }

    private float gridX() {
        return rightX() + PAD;
    }

    /**
     * Grid starts HEADER + TAB_ROW + GAP = 68 units below the panel top, under the header and the
     * tab row.
     */
    private float gridY() {
        return panelY() + HEADER + TAB_ROW + GAP;
    }

    private float gridWidth() {
        return rightWidth() - PAD * 2.0F;
    }

    /**
     * Leaves TAB_ROW free at the bottom for the footer; with panelHeight 276 the grid is 276 - 90
     * = 186 high.
     */
    private float gridHeight() {
        return panelY() + panelHeight() - TAB_ROW - gridY();
    }

    /**
     * About one column per 95 units, kept between 2 and 4; a 293.2-wide grid gives (int) 3.08 = 3
     * columns.
     */
    private int columns() {
        return Math.max(2, Math.min(4, (int) (gridWidth() / 95.0F)));
    }

    /**
     * Shares the width left after the gaps among the columns: (293.2 - 2 * 6) / 3 = 93.7 in that
     * example.
     */
    private float cardWidth() {
        int columns = columns();
        return (gridWidth() - CARD_GAP * (columns - 1)) / columns;
    }

    /**
     * Close button sits 12 units in from the right panel's edge, allowing 18 units for the button,
     * on the title line.
     */
    private float closeX() {
        return rightX() + rightWidth() - 12.0F - 18.0F;
    }

    /**
     * One tab per CosmeticSlot in declaration order, then the emotes tab; drawTabs and
     * mouseClicked both walk this list, so their positions agree.
     */
    private List<String> getTabs() {
        List<String> list = new ArrayList<>();
        for (CosmeticSlot type : CosmeticSlot.values()) {
            list.add(type.name());
        }
        list.add(EMOTES_TAB);
        return list;
    }

    private static String tabName(String tab) {
        CosmeticSlot type = CosmeticSlot.fromString(tab);
        // Any tab name not found by CosmeticSlot.fromString is shown as the emotes tab.
        return type == null ? "Emotes" : type.getDisplayName();
    }

    /**
     * Any non-slot tab gets the same glyph that emote cards and the empty emote list use.
     */
    private static char tabIcon(String tab) {
        CosmeticSlot type = CosmeticSlot.fromString(tab);
        return type == null ? '\ueaf7' : type.getIcon();
    }

    /**
     * Built fresh on each call: owned emotes for the emotes tab, otherwise the registry's
     * cosmetics of that slot filtered to those the player owns.
     */
    private List<Object> getItems() {
        List<Object> list = new ArrayList<>();
        if (EMOTES_TAB.equals(tab)) {
            list.addAll(Welsaro.INSTANCE.getEmoteManager().getOwnedEmotes());
        } else {
            CosmeticManager manager = Welsaro.INSTANCE.getCosmeticManager();
            // Any tab other than EMOTES_TAB must be a constant name of CosmeticSlot, since valueOf throws for
            // anything else.
            for (Cosmetic cosmetic : manager.getRegistry().getByType(CosmeticSlot.valueOf(tab))) {
                if (manager.isOwned(cosmetic)) {
                    list.add(cosmetic);
                }
            }
        }
        return list;
    }

    /**
     * Each frame eases the open animation toward 1, draws the backdrop, applies any drag to the
     * yaw, draws both panels under a centred scale, then draws the emote picker on top before the
     * base screen.
     */
    @Override
    public void render(int mouseX, int mouseY, float partialTick) {
        openAnimation.setTarget(1.0F);
        float appear = AnimatedFloat.easeOutCubic(openAnimation.update());

        // Outside a world the menu background is drawn; in a world the game stays visible behind a
        // black overlay whose alpha fades in with the open animation.
        if (!inWorld()) {
            Draw.drawMenuBackground(width, height);
        } else {
            Draw.drawRect(0, 0, width, height, ColorUtil.fade(0xA0000000, appear));
        }
        // Horizontal mouse movement while dragging rotates the preview
        if (dragging) {
            // The yaw target moves 1.6 per pixel against the drag, so dragging 10 pixels right
            // lowers it by 16; resetting lastDragX makes each frame apply only the new movement.
            yawAnimation.setTarget(yawAnimation.getTarget() - (mouseX - lastDragX) * 1.6F);
            lastDragX = mouseX;
        }

        Draw.pushMatrix();
        // Scales around the screen centre from 0.94 when opened to 1.0 once appear reaches 1.
        Draw.scaleAround(width / 2.0F, height / 2.0F, 0.94F + 0.06F * appear);
        drawSidebar(mouseX, mouseY);
        drawContent(mouseX, mouseY);
        Draw.popMatrix();

        // Drawn after popMatrix, so the picker is not scaled with the panels and covers them.
        if (picking != null) {
            drawSlotPicker(mouseX, mouseY);
        }
        super.render(mouseX, mouseY, partialTick);
    }

    /**
     * Draws the branded header and the player preview; the preview area runs from just under the
     * header to 18 units above the panel bottom, where the drag hint sits.
     */
    private void drawSidebar(int mouseX, int mouseY) {
        float x = leftX();
        float y = panelY();
        float width = leftWidth();
        float height = panelHeight();
        PanelStyle.drawPanel(x, y, width, height);
        Draw.drawRoundedGradient(x, y, width, HEADER, 8.0F, 0xFF7C5CFF, 0xFF5B3FD9);
        // Fills from 32 to 40 units below the panel top, the last 8 of the header, in the darker
        // gradient colour so the header's lower edge is square where it meets the preview.
        Draw.drawRect(x, y + HEADER - GAP - 2.0F, width, 8.0F, 0xFF5B3FD9);
        LogoTexture.draw(x + 8.0F, y + 8.0F, 24.0F);
        Fonts.bold(10.0F).drawString("WELSARO", x + 36.0F, y + 9.5F, -1);
        Fonts.medium(6.5F).drawString("Cosmetics", x + 36.0F, y + 22.0F, 0xD0FFFFFF);

        float previewTop = y + HEADER + 4.0F;
        float previewBottom = y + height - 18.0F;
        float mid = x + width / 2.0F;
        float feet = previewBottom - 4.0F;

        // Faint accent disc behind the model, sized from the smaller of panel width and preview
        // height.
        Draw.drawCircle(mid, (previewTop + previewBottom) / 2.0F - 8.0F, Math.min(width, previewBottom - previewTop) * 0.38F, 0x147C5CFF);
        // Flattened circle as a floor shadow under the player
        Draw.pushMatrix();
        Draw.translate(mid, feet);
        Draw.scale(1.0F, 0.28F);
        Draw.drawCircle(0, 0, 34.0F, 0x307C5CFF);
        Draw.popMatrix();

        float yaw = yawAnimation.update();
        // In a world the live player is drawn; otherwise the current skin is drawn through a
        // standalone preview.
        if (inWorld()) {
            Draw.drawPlayer(mid, feet, 66.0F, yaw, 0.0F);
        } else {
            SkinManager manager = Welsaro.INSTANCE.getSkinManager();
            // The null checks chain, so a missing manager, skin or texture each fall through to
            // the placeholder icon without calling into a null manager.
            SkinManager.Skin skin = manager == null ? null : manager.getCurrent();
            TextureHandle texture = skin == null ? null : manager.texture(skin);
            if (texture != null) {
                // Model height is the smaller of the preview height minus 10 and 1.9 times the
                // width less 34; width 136.8 and a 214-high area give min(204, 195.3) = 195.3,
                // then centred vertically.
                float heightSize = Math.min(previewBottom - previewTop - 10.0F, (width - 34.0F) * 1.9F);
                Draw.drawCosmeticPreview(texture, skin.isSlim(), mid, previewTop + (previewBottom - previewTop - heightSize) / 2.0F, heightSize, yaw, -6.0F);
            } else {
                Fonts.icons(24.0F).drawIcon('\ueb4d', mid, (previewTop + previewBottom) / 2.0F - 6.0F, 0xFF6E6C80);
            }
        }

        Fonts.medium(6.5F).drawCentered("Drag to rotate", mid, y + height - 11.0F, 0xFF6E6C80);
    }

    /**
     * Draws the right panel: title with a sync badge, close button, tabs, grid and footer, the
     * badge and footer text depending on whether the socket is authenticated.
     */
    private void drawContent(int mouseX, int mouseY) {
        float x = rightX();
        float y = panelY();
        float width = rightWidth();
        float height = panelHeight();
        PanelStyle.drawPanel(x, y, width, height);

        Fonts.bold(12.0F).drawString("Cosmetics", x + PAD + 4.0F, y + 11.0F, -1);
        boolean synced = Welsaro.INSTANCE.getSocketManager().isAuthenticated();
        String badge = synced ? "SYNCED" : "OFFLINE PREVIEW";
        ClientFont badgeFont = Fonts.semibold(6.5F);
        // The badge starts 8 units after the measured title text and is 10 units wider than its
        // own label.
        float badgeX = x + PAD + 4.0F + Fonts.bold(12.0F).getWidth("Cosmetics") + 8.0F;
        float badgeWidth = badgeFont.getWidth(badge) + 10.0F;
        Draw.drawRoundedRect(badgeX, y + 11.0F, badgeWidth, 12.0F, 6.0F, ColorUtil.withAlpha(synced ? 0xFF3DDC84 : 0xFFFFC857, 0x28));
        badgeFont.drawCentered(badge, badgeX + badgeWidth / 2.0F, y + 17.0F - badgeFont.getHeight() / 2.0F + 0.5F, synced ? 0xFF3DDC84 : 0xFFFFC857);

        PanelStyle.drawClose("cosmetics-close", closeX(), y + 11.0F, mouseX, mouseY);
        drawTabs(mouseX, mouseY);
        drawGrid(mouseX, mouseY);

        String footer = synced
                ? "Everyone using Welsaro can see your cosmetics."
                : "Not connected - changes are only visible to you for now.";
        Fonts.regular(6.5F).drawString(footer, x + PAD + 4.0F, y + height - 14.0F, 0xFF6E6C80);
    }

    /**
     * Tabs run left to right from gridX, each 26 units wider than its label to fit the icon, with
     * 4 units between; mouseClicked repeats this sizing, so the two must change together.
     */
    private void drawTabs(int mouseX, int mouseY) {
        ClientFont font = Fonts.medium(8.0F);
        float tx = gridX();
        float ty = panelY() + HEADER;
        for (String type : getTabs()) {
            String name = tabName(type);
            float width = font.getWidth(name) + 26.0F;
            boolean active = type.equals(tab);
            boolean hovered = Draw.isHovered(mouseX, mouseY, tx, ty, width, 18.0F);
            // Hover progress is keyed by a per-tab string, so each tab fades on its own.
            float hover = ButtonStyle.hover("ctab" + type, hovered);
            Draw.drawRoundedRect(tx, ty, width, 18.0F, 9.0F, active ? 0xFF7C5CFF : ColorUtil.interpolate(0xCC17161F, 0xE0221F2E, hover));
            int color = active ? -1 : ColorUtil.interpolate(0xFFB4B2C2, -1, hover);
            Fonts.icons(8.5F).drawIcon(tabIcon(type), tx + 10.0F, ty + 9.0F, color);
            font.drawVCentered(name, tx + 17.0F, ty + 9.5F, color);
            tx += width + 4.0F;
        }
    }

    /**
     * Recomputes the scroll range from the item count, clamps and animates the scroll, then draws
     * each card that overlaps the grid, clipped to it.
     */
    private void drawGrid(int mouseX, int mouseY) {
        List<Object> items = getItems();
        int columns = columns();
        float width = cardWidth();
        // Row count uses integer ceiling division: 7 items in 3 columns give (7 + 2) / 3 = 3 rows
        // and 3 * 72 - 6 = 210 units of content, so a 186-high grid gives maxScroll 24; content
        // that fits gives 0.
        maxScroll = Math.max(0.0F, (items.size() + columns - 1) / columns * (CARD_HEIGHT + CARD_GAP) - CARD_GAP - gridHeight());
        // Clamping here also pulls scrollTarget back in when the range shrinks, such as after a
        // resize.
        scrollTarget = Math.max(0.0F, Math.min(maxScroll, scrollTarget));
        scrollAnimation.setTarget(scrollTarget);
        float scroll = scrollAnimation.update();

        CosmeticManager manager = Welsaro.INSTANCE.getCosmeticManager();
        CosmeticSet self = manager.getSelf();
        // Card hover also needs the mouse inside the grid, so parts of cards clipped away do not
        // highlight.
        boolean overGrid = Draw.isHovered(mouseX, mouseY, gridX(), gridY(), gridWidth(), gridHeight());

        // The empty-state message returns before the scissor is set, so this path needs no
        // endScissor.
        if (items.isEmpty()) {
            boolean emotes = EMOTES_TAB.equals(tab);
            float emptyMid = gridY() + gridHeight() / 2.0F;
            Fonts.icons(18.0F).drawIcon(emotes ? '\ueaf7' : '\uf6d7', gridX() + gridWidth() / 2.0F, emptyMid - 14.0F, 0x40FFFFFF);
            Fonts.medium(8.0F).drawCentered(emotes ? "You don't have any emotes yet" : "You don't have any " + tabName(tab).toLowerCase() + " yet",
                    gridX() + gridWidth() / 2.0F, emptyMid + 2.0F, 0xFF6E6C80);
            return;
        }

        // The clip is widened 2 units on each side so outlines of the edge cards are not cut.
        Draw.scissor(gridX() - 2.0F, gridY(), gridWidth() + 4.0F, gridHeight());
        for (int i = 0; i < items.size(); i++) {
            // Cards fill rows left to right: index 4 in 3 columns is column 1 of row 1, at gridX +
            // (width + 6) and gridY + 72 - scroll.
            float x = gridX() + i % columns * (width + CARD_GAP);
            float y = gridY() + i / columns * (CARD_HEIGHT + CARD_GAP) - scroll;
            // Skip cards scrolled outside the visible grid
            if (y + CARD_HEIGHT < gridY() || y > gridY() + gridHeight()) {
                continue;
            }
            boolean hovered = overGrid && Draw.isHovered(mouseX, mouseY, x, y, width, CARD_HEIGHT);
            Object item = items.get(i);

            String name;
            int color;
            char icon;
            boolean equipped = false;
            boolean locked = false;
            String action;
            // Cosmetic cards take the preview colour with full alpha forced, and their equipped
            // state from the player's own set.
            if (item instanceof Cosmetic) {
                Cosmetic cosmetic = (Cosmetic) item;
                name = cosmetic.getName();
                color = cosmetic.getPreviewColor() | 0xFF000000;
                icon = cosmetic.getType().getIcon();
                equipped = self != null && self.isEquipped(cosmetic);
                locked = !manager.isOwned(cosmetic);
                action = equipped ? "Equipped" : locked ? "Locked" : "Equip";
            } else {
                Emote emote = (Emote) item;
                name = emote.getName();
                color = 0xFF7C5CFF;
                icon = '\ueaf7';
                int slot = Welsaro.INSTANCE.getEmoteManager().slotOf(emote);
                equipped = slot >= 0;
                action = equipped ? "Wheel slot " + (slot + 1) : "Add to wheel";
            }

            float hover = ButtonStyle.hover(item, hovered);
            Draw.drawRoundedRect(x, y, width, CARD_HEIGHT, 6.0F, ColorUtil.interpolate(0xCC17161F, 0xE0221F2E, hover));
            Draw.drawRoundedOutline(x, y, width, CARD_HEIGHT, 6.0F, equipped ? 1.5F : 1.0F, equipped ? 0xFF7C5CFF : 0x1CFFFFFF);

            float swatch = x + width / 2.0F - 14.0F;
            // A cape with a loaded texture shows the cape itself; a cape without one falls back to
            // an accent-coloured swatch.
            TextureHandle capeTexture = item instanceof Cape ? ((Cape) item).getTexture() : null;
            if (capeTexture != null) {
                Draw.drawRoundedRect(swatch, y + 8.0F, 28.0F, 28.0F, 7.0F, 0xFF24222F);
                drawCapeBack(capeTexture, swatch + 14.0F, y + 9.0F, 26.0F);
            } else {
                if (item instanceof Cape) {
                    color = 0xFF7C5CFF;
                }
                Draw.drawRoundedGradient(swatch, y + 8.0F, 28.0F, 28.0F, 7.0F, color, ColorUtil.shade(color, 0.45F));
                Fonts.icons(13.0F).drawIcon(icon, swatch + 14.0F, y + 22.0F, 0xE0FFFFFF);
            }
            // Equipped items also get a corner badge besides the thicker accent outline.
            if (equipped) {
                Draw.drawCircle(x + width - 9.0F, y + 9.0F, 5.0F, 0xFF7C5CFF);
                Fonts.icons(6.5F).drawIcon('\uea5e', x + width - 9.0F, y + 9.0F, -1);
            }

            ClientFont font = Fonts.semibold(8.0F);
            // The name is trimmed to the card width minus 8 so long names stay inside the card.
            font.drawCentered(font.trim(name, width - 8.0F), x + width / 2.0F, y + 39.0F, locked ? 0xFF6E6C80 : -1);
            Fonts.medium(6.5F).drawCentered(action, x + width / 2.0F, y + 51.0F, equipped ? 0xFF9F8CFF : ColorUtil.interpolate(0xFF6E6C80, 0xFFB4B2C2, hover));
        }
        Draw.endScissor();
    }

    // Draws the back face of the cape from its texture, centered on x
    private void drawCapeBack(TextureHandle texture, float x, float y, float height) {
        // Keeps a 10:16 width-to-height ratio, so a 26-high cape is 16.25 wide, centred on x; the
        // fixed texture coordinates select the region drawn.
        float width = height * 10.0F / 16.0F;
        Draw.drawTexture(texture, x - width / 2.0F, y, width, height, 0.015625F, 0.03125F, 0.171875F, 0.53125F);
    }

    /**
     * Handles only the left button, in priority order: an open picker takes every click, then the
     * sidebar starts a drag, then close, tabs and finally the grid cards.
     */
    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        if (button != 0) {
            return false;
        }
        if (picking != null) {
            slotPickerClicked(mouseX, mouseY);
            return true;
        }
        // Pressing anywhere below the sidebar header starts rotating the preview until the next
        // release.
        if (Draw.isHovered(mouseX, mouseY, leftX(), panelY() + HEADER, leftWidth(), panelHeight() - HEADER)) {
            dragging = true;
            lastDragX = mouseX;
            return true;
        }
        if (PanelStyle.isCloseHovered(closeX(), panelY() + 11.0F, mouseX, mouseY)) {
            playClick();
            close();
            return true;
        }

        // Tab hit boxes repeat drawTabs' layout exactly.
        ClientFont font = Fonts.medium(8.0F);
        float tx = gridX();
        float ty = panelY() + HEADER;
        for (String type : getTabs()) {
            float width = font.getWidth(tabName(type)) + 26.0F;
            if (Draw.isHovered(mouseX, mouseY, tx, ty, width, 18.0F)) {
                playClick();
                tab = type;
                // Both the target and the animated value are reset so the new tab starts at the
                // top without animating.
                scrollTarget = 0.0F;
                scrollAnimation.setValue(0.0F);
                return true;
            }
            tx += width + 4.0F;
        }

        // Clicks outside the grid area stop here, so a card scrolled partly out of view is
        // clickable only in its visible part.
        if (!Draw.isHovered(mouseX, mouseY, gridX(), gridY(), gridWidth(), gridHeight())) {
            return false;
        }
        List<Object> items = getItems();
        int columns = columns();
        float width = cardWidth();
        // Uses the animated value, which is what the last frame drew, instead of scrollTarget.
        float scroll = scrollAnimation.getValue();
        for (int i = 0; i < items.size(); i++) {
            float x = gridX() + i % columns * (width + CARD_GAP);
            float y = gridY() + i / columns * (CARD_HEIGHT + CARD_GAP) - scroll;
            if (Draw.isHovered(mouseX, mouseY, x, y, width, CARD_HEIGHT)) {
                Object item = items.get(i);
                playClick();
                if (item instanceof Cosmetic) {
                    // Cosmetic clicks go straight to the manager; emote clicks open the slot
                    // picker instead.
                    Welsaro.INSTANCE.getCosmeticManager().toggle((Cosmetic) item);
                } else {
                    picking = (Emote) item;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Emote whose wheel slot is being chosen; while non-null the picker is drawn over everything
     * and takes all left clicks and Escape.
     */
    private Emote picking;

    private static final int PICKER_WIDTH = 270;
    private static final int PICKER_HEIGHT = 158;
    private static final int SLOT_WIDTH = 58;
    private static final int SLOT_HEIGHT = 34;

    private float pickerX() {
        return (width - PICKER_WIDTH) / 2.0F;
    }

    private float pickerY() {
        return (height - PICKER_HEIGHT) / 2.0F;
    }

    /**
     * Eight slots in a 4-by-2 grid; slot 5 is column 1 of row 1, at pickerX + 12 + 62 and pickerY
     * + 40 + 38.
     */
    private float slotX(int slot) {
        return pickerX() + 12.0F + slot % 4 * (SLOT_WIDTH + 4);
    }

    private float slotY(int slot) {
        return pickerY() + 40.0F + slot / 4 * (SLOT_HEIGHT + 4);
    }

    /**
     * Play only in a world, Remove only when the emote already has a wheel slot, Cancel always, in
     * that order; drawing and clicking both rebuild this list so their indices agree.
     */
    private String[] pickerButtons() {
        List<String> buttons = new ArrayList<>();
        if (inWorld()) {
            buttons.add("Play");
        }
        if (Welsaro.INSTANCE.getEmoteManager().slotOf(picking) >= 0) {
            buttons.add("Remove");
        }
        buttons.add("Cancel");
        return buttons.toArray(new String[0]);
    }

    // Buttons are right-aligned in the picker's bottom row
    private float pickerButtonX(int index, int count) {
        float width = 64.0F;
        // With 3 buttons the row is 3 * 64 + 2 * 6 = 204 wide, so the first starts 54 units into
        // the picker and the last ends 12 units from its right edge.
        float total = count * width + (count - 1) * 6;
        return pickerX() + PICKER_WIDTH - 12.0F - total + index * (width + 6.0F);
    }

    /**
     * Dims the whole screen, then draws the title, the eight slots with their current emotes and
     * the buttons; the slot already holding the picked emote is highlighted.
     */
    private void drawSlotPicker(int mouseX, int mouseY) {
        Draw.drawRect(0, 0, width, height, 0x90000000);
        float x = pickerX();
        float y = pickerY();
        PanelStyle.drawPanel(x, y, PICKER_WIDTH, PICKER_HEIGHT);

        ClientFont title = Fonts.semibold(9.0F);
        title.drawString(title.trim("Put " + picking.getName() + " on your wheel", PICKER_WIDTH - 24.0F), x + 12.0F, y + 12.0F, -1);
        Fonts.regular(7.0F).drawString("Pick a slot - hold the Emote Wheel key in game to use it.", x + 12.0F, y + 25.0F, 0xFF6E6C80);

        EmoteManager emotes = Welsaro.INSTANCE.getEmoteManager();
        int current = emotes.slotOf(picking);
        for (int slot = 0; slot < 8; slot++) {
            float sx = slotX(slot);
            float sy = slotY(slot);
            boolean hovered = Draw.isHovered(mouseX, mouseY, sx, sy, SLOT_WIDTH, SLOT_HEIGHT);
            float hover = ButtonStyle.hover("emote-slot" + slot, hovered);
            boolean occupied = slot == current;
            Draw.drawRoundedRect(sx, sy, SLOT_WIDTH, SLOT_HEIGHT, 4.0F,
                    occupied ? ColorUtil.withAlpha(0xFF7C5CFF, 0x46) : ColorUtil.interpolate(0xCC17161F, 0xE0221F2E, hover));
            Draw.drawRoundedOutline(sx, sy, SLOT_WIDTH, SLOT_HEIGHT, 4.0F, 1.0F, occupied ? 0xFF7C5CFF : 0x1CFFFFFF);
            Fonts.bold(7.0F).drawString(String.valueOf(slot + 1), sx + 5.0F, sy + 4.0F, 0xFF6E6C80);
            Emote inSlot = emotes.getSlot(slot);
            ClientFont font = Fonts.medium(7.0F);
            font.drawCentered(inSlot == null ? "Empty" : font.trim(inSlot.getName(), SLOT_WIDTH - 8.0F), sx + SLOT_WIDTH / 2.0F, sy + 18.0F,
                    inSlot == null ? 0xFF6E6C80 : -1);
        }

        String[] buttons = pickerButtons();
        for (int i = 0; i < buttons.length; i++) {
            float bx = pickerButtonX(i, buttons.length);
            float by = y + PICKER_HEIGHT - 30.0F;
            boolean hovered = Draw.isHovered(mouseX, mouseY, bx, by, 64.0F, 20.0F);
            ButtonStyle.Style style = "Play".equals(buttons[i]) ? ButtonStyle.Style.ACCENT : ButtonStyle.Style.DEFAULT;
            ButtonStyle.drawBackground("emote-picker-" + buttons[i], bx, by, 64.0F, 20.0F, style, hovered, true);
            ButtonStyle.drawLabel("emote-picker-" + buttons[i], buttons[i], '\0', bx, by, 64.0F, 20.0F, style, true);
        }
    }

    /**
     * A slot click assigns the emote there and a button click plays, removes or cancels; each
     * closes the picker.
     */
    private void slotPickerClicked(int mouseX, int mouseY) {
        EmoteManager emotes = Welsaro.INSTANCE.getEmoteManager();
        for (int slot = 0; slot < 8; slot++) {
            if (Draw.isHovered(mouseX, mouseY, slotX(slot), slotY(slot), SLOT_WIDTH, SLOT_HEIGHT)) {
                playClick();
                emotes.setSlot(slot, picking);
                picking = null;
                return;
            }
        }
        String[] buttons = pickerButtons();
        for (int i = 0; i < buttons.length; i++) {
            if (Draw.isHovered(mouseX, mouseY, pickerButtonX(i, buttons.length), pickerY() + PICKER_HEIGHT - 30.0F, 64.0F, 20.0F)) {
                playClick();
                if ("Play".equals(buttons[i])) {
                    // Play starts the emote locally and closes this screen by opening no screen.
                    emotes.playLocal(picking);
                    Welsaro.platform().openScreen(null);
                } else if ("Remove".equals(buttons[i])) {
                    // Remove is only offered when slotOf is 0 or more, so this clears a real slot.
                    emotes.setSlot(emotes.slotOf(picking), null);
                }
                picking = null;
                return;
            }
        }
        // Clicking outside the picker dismisses it
        if (!Draw.isHovered(mouseX, mouseY, pickerX(), pickerY(), PICKER_WIDTH, PICKER_HEIGHT)) {
            picking = null;
        }
    }

    @Override
    public boolean keyPressed(int keyCode) {
        // Escape closes only the picker while it is open, leaving this screen up.
        if (picking != null && keyCode == KEY_ESCAPE) {
            picking = null;
            return true;
        }
        return super.keyPressed(keyCode);
    }

    @Override
    public void mouseReleased(int mouseX, int mouseY, int button) {
        super.mouseReleased(mouseX, mouseY, button);
        // A release of any button ends the preview drag.
        dragging = false;
    }

    @Override
    public void mouseScrolled(int mouseX, int mouseY, double amount) {
        // Only the sign of the wheel amount counts, so each notch moves 30 units, a positive
        // amount moving toward the top; maxScroll is the value from the last drawGrid.
        scrollTarget = Math.max(0.0F, Math.min(maxScroll, scrollTarget - (float) Math.signum(amount) * 30.0F));
    }
}
