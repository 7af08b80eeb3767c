package com.welsaro.g;

import java.util.ArrayList;
import java.util.List;

/**
 * The HUD editor: every enabled HUD module is drawn at its place in a frame and can be dragged;
 * places are kept as fractions of the screen and saved when the editor closes. As the home page of
 * the mod-menu key it also links to the mod menu and the cosmetics.
 */
public class HudEditorScreen extends WelsaroScreen {

    private static final float HOME_WIDTH = 294.0F;
    private static final float HOME_HEIGHT = 90.0F;

    /**
     * True when opened by the mod-menu key: the link panel is drawn, and it takes clicks before
     * any module can be grabbed.
     */
    private final boolean home;
    /**
     * The module held between a left press and any release, or null; grabX and grabY are the mouse
     * offset from its top-left at the press, in scaled pixels.
     */
    private HudModule dragging;
    private int grabX;
    private int grabY;

    public HudEditorScreen() {
        this(false);
    }

    public HudEditorScreen(boolean home) {
        this.home = home;
    }

    /**
     * Rebuilt on each call, so a module switched on or off shows up on the next frame. The order
     * is the module manager's, so later modules are drawn on top.
     */
    private static List<HudModule> modules() {
        List<HudModule> modules = new ArrayList<>();
        for (Module module : Welsaro.INSTANCE.getModuleManager().getModules()) {
            if (module instanceof HudModule && module.isEnabled()) {
                modules.add((HudModule) module);
            }
        }
        return modules;
    }

    /**
     * Centred on the screen; a screen narrower than the panel gives a negative x, so the panel
     * starts past the left edge.
     */
    private float homeX() {
        return (width - HOME_WIDTH) / 2.0F;
    }

    private float homeY() {
        return (height - HOME_HEIGHT) / 2.0F;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTick) {
        beginFrame(0x60000000);
        // The drag is applied before anything is drawn, so the frame and the module agree within
        // the same frame.
        if (dragging != null) {
            // The grab point stays under the mouse; the module is kept fully on screen.
            int x = Math.max(0, Math.min(width - dragging.getWidth(), mouseX - grabX));
            int y = Math.max(0, Math.min(height - dragging.getHeight(), mouseY - grabY));
            // Kept as fractions, e.g. x 150 on a 300-wide screen is stored as 0.5.
            dragging.setRelativePosition(x / (float) width, y / (float) height);
        }

        List<HudModule> modules = modules();
        // While dragging, the held module stays highlighted even if the mouse moves faster than it
        // and leaves its frame.
        HudModule hovered = dragging != null ? dragging : moduleAt(modules, mouseX, mouseY);
        for (HudModule module : modules) {
            float x = module.getX(width);
            float y = module.getY(height);
            boolean active = module == hovered;
            Draw.drawRoundedRect(x - 2.0F, y - 2.0F, module.getWidth() + 4.0F, module.getHeight() + 4.0F, 3.0F,
                    active ? 0x307C5CFF : 0x18FFFFFF);
            Draw.drawRoundedOutline(x - 2.0F, y - 2.0F, module.getWidth() + 4.0F, module.getHeight() + 4.0F, 3.0F, 1.0F,
                    active ? 0xFF7C5CFF : 0x50FFFFFF);
            // A module that throws is reported at most once per 15 seconds per name, and the
            // modules after it still draw.
            try {
                module.renderAt(width, height, partialTick);
            } catch (RuntimeException e) {
                DevLog.notifyThrottled("hud-" + module.getName(), module.getName(), "render error: " + e, 15_000L);
            }
            if (active) {
                // The name goes above the frame, or below it at the top edge of the screen.
                float labelY = y >= 12.0F ? y - 11.0F : y + module.getHeight() + 4.0F;
                Fonts.medium(6.5F).drawString(module.getName(), x, labelY, -1);
            }
        }

        if (home) {
            drawHome(mouseX, mouseY);
        }
        String hint = modules.isEmpty() ? "No HUD modules are on - switch them on in the mod menu."
                : "Drag an element to move it. Esc saves and closes.";
        Fonts.regular(7.0F).drawCentered(hint, width / 2.0F, height - 14.0F, 0xFFB4B2C2);
        super.render(mouseX, mouseY, partialTick);
    }

    private void drawHome(int mouseX, int mouseY) {
        float x = homeX();
        float y = homeY();
        PanelStyle.drawPanel(x, y, HOME_WIDTH, HOME_HEIGHT);
        LogoTexture.draw(x + 10.0F, y + 8.0F, 20.0F);
        Fonts.bold(10.0F).drawString("WELSARO", x + 34.0F, y + 9.0F, -1);
        Fonts.medium(6.5F).drawString("HUD Editor", x + 34.0F, y + 21.0F, 0xFFB4B2C2);
        drawHomeButton(0, "Mod Menu", ButtonStyle.Style.ACCENT, mouseX, mouseY);
        drawHomeButton(1, "Cosmetics", ButtonStyle.Style.DEFAULT, mouseX, mouseY);
        drawHomeButton(2, "Friends", ButtonStyle.Style.DEFAULT, mouseX, mouseY);
        drawHomeButton(3, "Skins", ButtonStyle.Style.DEFAULT, mouseX, mouseY);
        drawHomeButton(4, "Accounts", ButtonStyle.Style.DEFAULT, mouseX, mouseY);
        // The unread messages of all friends, in a pill at the Friends button's right end as the
        // social screen shows each friend's.
        int unread = Welsaro.INSTANCE.getSocialManager().getUnreadTotal();
        if (unread > 0) {
            // 86 is the button width, so this anchors the count 4 pixels in from the Friends
            // button's right edge and 4 down from its top.
            drawCount(unread, homeButtonX(2) + 86.0F - 4.0F, homeButtonY(2) + 4.0F);
        }
    }

    private void drawHomeButton(int index, String label, ButtonStyle.Style style, int mouseX, int mouseY) {
        float bx = homeButtonX(index);
        float by = homeButtonY(index);
        boolean hovered = Draw.isHovered(mouseX, mouseY, bx, by, 86.0F, 20.0F);
        ButtonStyle.drawBackground("hud-home-" + index, bx, by, 86.0F, 20.0F, style, hovered, true);
        ButtonStyle.drawLabel("hud-home-" + index, label, '\0', bx, by, 86.0F, 20.0F, style, true);
    }

    /**
     * Rows of three, 94 apart (86 wide plus an 8 gap) and 26 apart vertically; e.g. index 4 is at
     * x + 104, y + 62. This is what makes the panel 294 by 90.
     */
    private float homeButtonX(int index) {
        return homeX() + 10.0F + index % 3 * 94.0F;
    }

    private float homeButtonY(int index) {
        return homeY() + 36.0F + index / 3 * 26.0F;
    }

    /** The topmost module frame under the mouse, or null. */
    private HudModule moduleAt(List<HudModule> modules, int mouseX, int mouseY) {
        // Walks from the end because later modules are drawn on top, so where frames overlap the
        // visible one wins.
        for (int i = modules.size() - 1; i >= 0; i--) {
            HudModule module = modules.get(i);
            if (Draw.isHovered(mouseX, mouseY, module.getX(width) - 2.0F, module.getY(height) - 2.0F,
                    module.getWidth() + 4.0F, module.getHeight() + 4.0F)) {
                return module;
            }
        }
        return null;
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        // Only the left button opens links or drags; any other button is left unconsumed.
        if (button != 0) {
            return false;
        }
        if (home) {
            for (int i = 0; i < 5; i++) {
                if (Draw.isHovered(mouseX, mouseY, homeButtonX(i), homeButtonY(i), 86.0F, 20.0F)) {
                    playClick();
                    // The index order must match the labels passed to drawHomeButton in drawHome.
                    Welsaro.platform().openScreen(i == 0 ? new ModMenuScreen() : i == 1 ? new CosmeticsScreen() : i == 2 ? new FriendsScreen() : i == 3 ? new SkinLibraryScreen(true) : new AccountsScreen());
                    return true;
                }
            }
            // The rest of the panel takes the click, so modules under it are not grabbed.
            if (Draw.isHovered(mouseX, mouseY, homeX(), homeY(), HOME_WIDTH, HOME_HEIGHT)) {
                return true;
            }
        }
        // The list is re-read here, so only modules that are on can be grabbed.
        dragging = moduleAt(modules(), mouseX, mouseY);
        if (dragging == null) {
            return false;
        }
        // The offset is kept so the module does not jump to put its corner under the cursor.
        grabX = mouseX - dragging.getX(width);
        grabY = mouseY - dragging.getY(height);
        return true;
    }

    @Override
    public void mouseReleased(int mouseX, int mouseY, int button) {
        super.mouseReleased(mouseX, mouseY, button);
        // Any button's release ends the drag, not only the left one.
        dragging = null;
    }

    /** New places are written to config.json as the editor closes. */
    @Override
    public void onClose() {
        Welsaro.INSTANCE.getConfigManager().save();
    }
}
