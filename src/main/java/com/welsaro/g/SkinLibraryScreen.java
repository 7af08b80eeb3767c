/*
 * Rebuilds the skin list each frame as the current skin followed by the library, resolves the
 * selection by its stored id, then draws the sidebar preview and the card grid and registers their
 * click areas through button and hit. Because only selectedId is kept, the choice outlives a
 * refresh, and the screen falls back to the first skin when the chosen one vanishes. A press on
 * the preview starts a drag, render turns horizontal mouse motion into a new yaw target for the
 * eased rotation, and any release stops it. Grid cards use a fixed angle.
 */
package com.welsaro.g;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Skin library: the skins of SkinManager as 3D previews, your current skin marked. The sidebar
 * shows the chosen skin with Apply and the Classic/Slim choice; the header has Reset, Refresh and
 * a button that opens the library folder.
 */
public class SkinLibraryScreen extends WelsaroScreen.Panels {

    private static final float HEADER = 40.0F;
    private static final float PAD = 10.0F;
    private static final float CARD_HEIGHT = 86.0F;
    private static final float CARD_GAP = 6.0F;

    /** True reads the library folder again when the screen opens. */
    private final boolean refreshOnOpen;

    /**
     * Yaw of the sidebar preview: drags move its target, and update() gives the eased value drawn
     * each frame.
     */
    private final AnimatedFloat yawAnimation = new AnimatedFloat(160.0F, 10.0F);
    private boolean dragging;
    private int lastDragX;
    /** The chosen skin by id, so it survives the library being read again. */
    private String selectedId;
    /** Where the sidebar preview is drawn, or null when there is none. */
    private float[] previewBox;

    public SkinLibraryScreen(boolean refreshOnOpen) {
        this.refreshOnOpen = refreshOnOpen;
    }

    @Override
    public void init() {
        SkinManager manager = Welsaro.INSTANCE.getSkinManager();
        if (refreshOnOpen && manager != null) {
            // A fresh install gets the demo skins first.
            manager.createDemoLibrary();
            manager.refresh();
        }
    }

    /** The current skin first, when known, then the library. */
    private static List<SkinManager.Skin> skins(SkinManager manager) {
        List<SkinManager.Skin> list = new ArrayList<>();
        // Without a manager the list is empty, so the grid shows its empty message.
        if (manager == null) return list;
        if (manager.getCurrent() != null) list.add(manager.getCurrent());
        list.addAll(manager.getLibrary());
        return list;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTick) {
        beginMenu();
        // Moving the mouse right lowers the target by 1.6 per pixel since the last frame, so a
        // 10-pixel move lowers it by 16.
        if (dragging) {
            yawAnimation.setTarget(yawAnimation.getTarget() - (mouseX - lastDragX) * 1.6F);
            lastDragX = mouseX;
        }

        SkinManager manager = Welsaro.INSTANCE.getSkinManager();
        List<SkinManager.Skin> skins = skins(manager);
        // The selection is looked up by id in the freshly built list; when it is gone or unset,
        // the first skin is chosen and remembered.
        SkinManager.Skin selected = null;
        for (SkinManager.Skin skin : skins) {
            if (skin.getId().equals(selectedId)) selected = skin;
        }
        if (selected == null && !skins.isEmpty()) {
            selected = skins.get(0);
            selectedId = selected.getId();
        }

        // The sidebar is drawn first and sets previewBox, which mouseClicked reads to decide
        // whether a drag starts.
        drawSidebar(manager, selected, mouseX, mouseY);
        drawContent(manager, skins, selected, mouseX, mouseY);
        Draw.popMatrix();
        super.render(mouseX, mouseY, partialTick);
    }

    private void drawSidebar(SkinManager manager, SkinManager.Skin selected, int mouseX, int mouseY) {
        float x = leftX();
        float y = panelY();
        float width = leftWidth();
        float height = panelHeight();
        PanelStyle.drawPanel(x, y, width, height);
        Draw.drawRoundedGradient(x, y, width, HEADER, 8.0F, 0xFF7C5CFF, 0xFF5B3FD9);
        Draw.drawRect(x, y + HEADER - GAP - 2.0F, width, 8.0F, 0xFF5B3FD9);
        LogoTexture.draw(x + 8.0F, y + 8.0F, 24.0F);
        Fonts.bold(10.0F).drawString("WELSARO", x + 36.0F, y + 9.5F, -1);
        Fonts.medium(6.5F).drawString("Skins", x + 36.0F, y + 22.0F, 0xD0FFFFFF);

        float mid = x + width / 2.0F;
        float previewTop = y + HEADER + 8.0F;
        // 66 pixels are kept under the preview for the name and the two button rows.
        float previewBottom = y + height - 66.0F;
        float yaw = yawAnimation.update();
        // With no selection previewBox stays null, so no rotation drag can start.
        previewBox = selected == null ? null : new float[] {x, previewTop, width, previewBottom - previewTop};
        if (selected == null) {
            Fonts.icons(24.0F).drawIcon('\ueb4d', mid, (previewTop + previewBottom) / 2.0F, 0xFF6E6C80);
            Fonts.medium(6.5F).drawCentered("No skin to preview", mid, y + height - 11.0F, 0xFF6E6C80);
            return;
        }
        // The model is as tall as the preview area allows, capped by the width: a 120-wide sidebar
        // caps it at 86 * 1.9 = 163.4, and a shorter area wins. The model is then centred
        // vertically.
        float size = Math.min(previewBottom - previewTop, (width - 34.0F) * 1.9F);
        Welsaro.renderer().skinModel(manager.texture(selected), selected.isSlim(), mid, previewTop + (previewBottom - previewTop - size) / 2.0F,
                size, yaw, -6.0F);

        ClientFont font = Fonts.semibold(8.0F);
        font.drawCentered(font.trim(selected.getName(), width - 16.0F), mid, y + height - 62.0F, -1);
        // The current skin is not a library entry, so its model can't be changed here.
        boolean inLibrary = manager.getLibrary().contains(selected);
        // While the manager is busy, Apply is disabled and reads Working...; Classic and Slim stay
        // usable.
        boolean busy = manager.isBusy();
        float half = (width - 24.0F) / 2.0F;
        SkinManager.Skin skin = selected;
        // The button that matches the skin's model is drawn in the accent style.
        button("skin-classic", "Classic", x + 10.0F, y + height - 50.0F, half, selected.isSlim() ? ButtonStyle.Style.DEFAULT : ButtonStyle.Style.ACCENT,
                inLibrary, mouseX, mouseY, () -> manager.setSlim(skin, false));
        button("skin-slim", "Slim", x + 14.0F + half, y + height - 50.0F, half, selected.isSlim() ? ButtonStyle.Style.ACCENT : ButtonStyle.Style.DEFAULT,
                inLibrary, mouseX, mouseY, () -> manager.setSlim(skin, true));
        button("skin-apply", busy ? "Working..." : "Apply", x + 10.0F, y + height - 28.0F, width - 20.0F, ButtonStyle.Style.ACCENT,
                inLibrary && !busy, mouseX, mouseY, () -> manager.apply(skin));
    }

    private void drawContent(SkinManager manager, List<SkinManager.Skin> skins, SkinManager.Skin selected, int mouseX, int mouseY) {
        float x = rightX();
        float y = panelY();
        float width = rightWidth();
        float height = panelHeight();
        PanelStyle.drawPanel(x, y, width, height);
        Fonts.bold(12.0F).drawString("Skins", x + PAD + 4.0F, y + 11.0F, -1);
        PanelStyle.drawClose("skins-close", x + width - 30.0F, y + 11.0F, mouseX, mouseY);
        hit(x + width - 30.0F, y + 11.0F, 18.0F, 18.0F, this::close);

        boolean busy = manager != null && manager.isBusy();
        // Header buttons are laid out right to left from the close button, each 48 wide with a
        // 4-pixel gap, hence the steps of 52.
        float bx = x + width - 36.0F - 48.0F;
        // Enabled only when there is a manager; mkdirs makes sure the folder exists before its
        // file URI is opened.
        button("skins-folder", "Folder", bx, y + 11.0F, 48.0F, ButtonStyle.Style.DEFAULT, manager != null, mouseX, mouseY, () -> {
            //noinspection ResultOfMethodCallIgnored
            manager.getDirectory().mkdirs();
            Browser.openUrl(manager.getDirectory().toURI().toString());
        });
        bx -= 52.0F;
        // Refresh stays enabled while the manager is busy; Reset does not.
        button("skins-refresh", "Refresh", bx, y + 11.0F, 48.0F, ButtonStyle.Style.DEFAULT, manager != null, mouseX, mouseY, () -> manager.refresh());
        bx -= 52.0F;
        button("skins-reset", "Reset", bx, y + 11.0F, 48.0F, ButtonStyle.Style.DEFAULT, manager != null && !busy, mouseX, mouseY, () -> manager.reset());

        // The grid starts under the header and leaves 24 pixels at the bottom for the status line.
        drawGrid(manager, skins, selected, x + PAD, y + HEADER, width - PAD * 2.0F, height - HEADER - 24.0F, mouseX, mouseY);

        // A status from the manager takes precedence and is drawn in amber; otherwise the line
        // shows a busy message or the grey hint.
        String status = manager == null ? null : manager.getStatus();
        Fonts.regular(6.5F).drawString(status != null ? status : busy ? "Working..." : "Skins are applied to your Minecraft account.",
                x + PAD + 4.0F, y + height - 14.0F, status != null ? 0xFFFFC857 : 0xFF6E6C80);
    }

    private void drawGrid(SkinManager manager, List<SkinManager.Skin> skins, SkinManager.Skin selected, float gridX, float gridY,
            float gridWidth, float gridHeight, int mouseX, int mouseY) {
        if (skins.isEmpty()) {
            float mid = gridY + gridHeight / 2.0F;
            Fonts.icons(18.0F).drawIcon('\uf6d7', gridX + gridWidth / 2.0F, mid - 14.0F, 0x40FFFFFF);
            Fonts.medium(8.0F).drawCentered("Your skin library is empty", gridX + gridWidth / 2.0F, mid + 2.0F, 0xFF6E6C80);
            Fonts.regular(6.5F).drawCentered("Put skin PNGs in the library folder, then Refresh.", gridX + gridWidth / 2.0F, mid + 14.0F,
                    0xFF6E6C80);
            return;
        }
        // Columns are about 95 pixels wide each, kept between 2 and 4: a 300-wide grid gives 3
        // columns of (300 - 12) / 3 = 96.
        int columns = Math.max(2, Math.min(4, (int) (gridWidth / 95.0F)));
        float cardWidth = (gridWidth - CARD_GAP * (columns - 1)) / columns;
        // Rows are counted by rounding up in integer division: 7 skins in 3 columns make 3 rows, 3
        // * 92 - 6 = 270 high, so a 200-high grid scrolls by up to 70.
        maxScroll = Math.max(0.0F, (skins.size() + columns - 1) / columns * (CARD_HEIGHT + CARD_GAP) - CARD_GAP - gridHeight);
        float scroll = scroll();
        SkinManager.Skin current = manager.getCurrent();

        scissor(gridX - 2.0F, gridY, gridWidth + 4.0F, gridHeight);
        for (int i = 0; i < skins.size(); i++) {
            SkinManager.Skin skin = skins.get(i);
            float cx = gridX + i % columns * (cardWidth + CARD_GAP);
            float cy = gridY + i / columns * (CARD_HEIGHT + CARD_GAP) - scroll;
            // Cards wholly outside the visible band are skipped, which also leaves them without a
            // click area.
            if (cy + CARD_HEIGHT < gridY || cy > gridY + gridHeight) continue;
            // A library entry is a different object from the current skin, so it is marked current
            // when its pixels match.
            boolean isCurrent = current != null && (skin == current || sameImage(skin.getImage(), current.getImage()));
            boolean chosen = skin == selected;
            float hover = ButtonStyle.hover(skin, Draw.isHovered(mouseX, mouseY, cx, cy, cardWidth, CARD_HEIGHT));
            Draw.drawRoundedRect(cx, cy, cardWidth, CARD_HEIGHT, 6.0F, ColorUtil.interpolate(0xCC17161F, 0xE0221F2E, hover));
            Draw.drawRoundedOutline(cx, cy, cardWidth, CARD_HEIGHT, 6.0F, chosen ? 1.5F : 1.0F, chosen ? 0xFF7C5CFF : 0x1CFFFFFF);
            Welsaro.renderer().skinModel(manager.texture(skin), skin.isSlim(), cx + cardWidth / 2.0F, cy + 6.0F, 52.0F, 155.0F, -6.0F);
            if (isCurrent) {
                Draw.drawCircle(cx + cardWidth - 9.0F, cy + 9.0F, 5.0F, 0xFF3DDC84);
                Fonts.icons(6.5F).drawIcon('\uea5e', cx + cardWidth - 9.0F, cy + 9.0F, -1);
            }
            ClientFont font = Fonts.semibold(8.0F);
            font.drawCentered(font.trim(skin.getName(), cardWidth - 8.0F), cx + cardWidth / 2.0F, cy + 61.0F, -1);
            String detail = (skin.isSlim() ? "Slim" : "Classic") + (isCurrent ? " - current" : "");
            Fonts.medium(6.5F).drawCentered(detail, cx + cardWidth / 2.0F, cy + 73.0F, isCurrent ? 0xFF3DDC84 : 0xFF6E6C80);
            // A click stores only the id; render resolves it on the next frame.
            hit(cx, cy, cardWidth, CARD_HEIGHT, () -> selectedId = skin.getId());
        }
        endScissor();
    }

    /** True when both skins have the same pixels, so a library skin can be matched to the one worn. */
    private static boolean sameImage(BufferedImage a, BufferedImage b) {
        if (a == b) return true;
        if (a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight()) return false;
        for (int py = 0; py < a.getHeight(); py++) {
            for (int px = 0; px < a.getWidth(); px++) {
                if (a.getRGB(px, py) != b.getRGB(px, py)) return false;
            }
        }
        return true;
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        // Only the left button is handled, and super goes first, so registered buttons and hits
        // take a click before a drag can start.
        if (button != 0) return false;
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        // A press on the preview starts a rotation drag; it ends on any mouse release.
        if (previewBox != null && Draw.isHovered(mouseX, mouseY, previewBox[0], previewBox[1], previewBox[2], previewBox[3])) {
            dragging = true;
            lastDragX = mouseX;
            return true;
        }
        return false;
    }

    @Override
    public void mouseReleased(int mouseX, int mouseY, int button) {
        super.mouseReleased(mouseX, mouseY, button);
        // Any release ends a drag, whatever the button or the pointer position.
        dragging = false;
    }
}
