/*
 * Builds a two-panel menu every frame: a sidebar of tabs and a content panel showing either a
 * tab's list or one module's settings page, registering a click box with hit() as each element is
 * drawn. A few fields decide what is shown (tab, page, expandedColor) and which control owns
 * input: a key setting being captured, a focused text box, or a slider drag whose setter render
 * feeds with the mouse position before anything is drawn. Profile names are cached until a profile
 * action clears them, and the config is saved on close.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.DoubleConsumer;

/**
 * The mod menu: the modules by category with an on/off switch each, a page of settings per module,
 * the client's own settings and the setting profiles. Clicks go to the boxes recorded while the
 * last frame was drawn, so they hit exactly what is shown.
 */
public class ModMenuScreen extends WelsaroScreen.Panels {

    /**
     * Height of the header strip of both panels; the sidebar tabs and the content list start below
     * it.
     */
    private static final float HEADER = 40.0F;
    private static final float PAD = 10.0F;
    private static final float ROW_GAP = 4.0F;
    /**
     * Height of one setting row; controls inside it are inset 4 at top and bottom, so they are 16
     * high.
     */
    private static final float SETTING_HEIGHT = 24.0F;
    private static final int MAX_PROFILE_NAME = 24;
    private static final String[] TABS = {"Mods", "Settings", "Profiles"};
    /**
     * Labels for drawChannel, indexed by channel 0..3; the same index chooses the bit shift.
     */
    private static final String[] CHANNELS = {"Red", "Green", "Blue", "Alpha"};

    /**
     * Index into TABS: 0 Mods, 1 Settings, 2 Profiles. drawContent sends 2 to the profile list and
     * 0 or 1 to the module list.
     */
    private int tab;
    /** The module whose settings are shown, or null for the tab's list. */
    private Module page;
    /**
     * The colour setting whose four channel sliders are open under it, or null; one field, so
     * opening another closes the previous one.
     */
    private ColorSetting expandedColor;
    /**
     * A key setting waiting for its next key or mouse button; while set, keyPressed and
     * mouseClicked consume the input.
     */
    private KeySetting capturing;
    private final Input profileName = new Input(MAX_PROFILE_NAME);
    /** The focused text box: profileName, or the box of the text setting being typed into. */
    private Input focus;
    /**
     * The text setting that focus edits; only read while focus is not profileName.
     */
    private TextSetting typing;
    /**
     * Result of the last profile action, shown under the create row.
     */
    private String status;
    /**
     * Cached profile names; null makes drawProfiles read them again.
     */
    private List<String> profileNames;
    /** A slider being dragged: it takes the 0..1 position of the mouse on its track. */
    private DoubleConsumer drag;
    /**
     * Left edge and width of the dragged slider's track, used by render to turn mouse x into 0..1.
     */
    private float dragX;
    private float dragWidth;

    /**
     * Opens on the Mods tab, since tab starts at 0.
     */
    public static ModMenuScreen mods() {
        return new ModMenuScreen();
    }

    public static ModMenuScreen settings() {
        return onTab(1);
    }

    public static ModMenuScreen profiles() {
        return onTab(2);
    }

    private static ModMenuScreen onTab(int tab) {
        ModMenuScreen menu = new ModMenuScreen();
        menu.tab = tab;
        return menu;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTick) {
        beginMenu();
        // Applied before drawing, so the slider drawn this frame already shows the mouse position.
        // Example: track at x 100, width 106, mouse at 153 gives 0.5; a mouse left of 100 clamps
        // to 0.
        if (drag != null) {
            drag.accept(Math.max(0.0F, Math.min(1.0F, (mouseX - dragX) / dragWidth)));
        }
        drawSidebar(mouseX, mouseY);
        drawContent(mouseX, mouseY);
        Draw.popMatrix();
        super.render(mouseX, mouseY, partialTick);
    }

    private void drawSidebar(int mouseX, int mouseY) {
        float x = leftX();
        float y = panelY();
        float width = leftWidth();
        PanelStyle.drawPanel(x, y, width, panelHeight());
        Draw.drawRoundedGradient(x, y, width, HEADER, 8.0F, 0xFF7C5CFF, 0xFF5B3FD9);
        // A flat strip in the gradient's end colour along the header's bottom, so the header's
        // lower edge is not drawn rounded.
        Draw.drawRect(x, y + HEADER - GAP - 2.0F, width, 8.0F, 0xFF5B3FD9);
        LogoTexture.draw(x + 8.0F, y + 8.0F, 24.0F);
        Fonts.bold(10.0F).drawString("WELSARO", x + 36.0F, y + 9.5F, -1);
        Fonts.medium(6.5F).drawString("Mod Menu", x + 36.0F, y + 22.0F, 0xD0FFFFFF);

        ClientFont font = Fonts.medium(8.0F);
        for (int i = 0; i < TABS.length; i++) {
            // Tabs stack every 24 pixels, 20 high with a gap of 4, starting 8 below the header.
            float ty = y + HEADER + 8.0F + i * 24.0F;
            // The hover value is then used as the interpolation fraction between idle and hovered
            // colours.
            float hover = ButtonStyle.hover("modmenu-tab" + i, Draw.isHovered(mouseX, mouseY, x + 8.0F, ty, width - 16.0F, 20.0F));
            Draw.drawRoundedRect(x + 8.0F, ty, width - 16.0F, 20.0F, 6.0F,
                    i == tab ? 0xFF7C5CFF : ColorUtil.interpolate(0x00000000, 0xE0221F2E, hover));
            font.drawVCentered(TABS[i], x + 16.0F, ty + 10.5F, i == tab ? -1 : ColorUtil.interpolate(0xFFB4B2C2, -1, hover));
            // Copied to an effectively final local so the lambda can capture it.
            int index = i;
            hit(x + 8.0F, ty, width - 16.0F, 20.0F, () -> openTab(index));
        }
        // The HUD editor on its own, whichever screen the mod-menu key opens.
        drawButton("modmenu-edit-hud", "Edit HUD", x + 8.0F, y + HEADER + 8.0F + TABS.length * 24.0F + 6.0F, width - 16.0F, 20.0F,
                mouseX, mouseY, ButtonStyle.Style.ACCENT, () -> Welsaro.platform().openScreen(new HudEditorScreen()));
        Fonts.regular(6.5F).drawCentered("Welsaro " + Welsaro.VERSION, x + width / 2.0F, y + panelHeight() - 11.0F, 0xFF6E6C80);
    }

    /**
     * Leaves any settings page and jumps back to the top of the list.
     */
    private void openTab(int index) {
        tab = index;
        page = null;
        resetScroll();
    }

    private void openPage(Module module) {
        page = module;
        expandedColor = null;
        resetScroll();
    }

    /**
     * Sets both the target and the animated value, so the list jumps to the top rather than
     * animating there.
     */
    private void resetScroll() {
        scrollTarget = 0.0F;
        scrollAnimation.setValue(0.0F);
    }

    private void drawContent(int mouseX, int mouseY) {
        float x = rightX();
        float y = panelY();
        float width = rightWidth();
        float height = panelHeight();
        PanelStyle.drawPanel(x, y, width, height);

        float titleX = x + PAD + 4.0F;
        String title = page != null ? page.getName() : TABS[tab];
        String subtitle = page != null ? page.getDescription()
                : tab == 0 ? "Switch modules on and off; click one for its settings."
                : tab == 1 ? "Settings of the client itself, kept outside profiles."
                : "Profiles hold your module settings; share them with a code.";
        if (page != null) {
            boolean hovered = Draw.isHovered(mouseX, mouseY, x + PAD, y + 11.0F, 18.0F, 18.0F);
            ButtonStyle.drawBackground("modmenu-back", x + PAD, y + 11.0F, 18.0F, 18.0F, ButtonStyle.Style.DEFAULT, hovered, true);
            ButtonStyle.drawLabel("modmenu-back", "<", '\0', x + PAD, y + 11.0F, 18.0F, 18.0F, ButtonStyle.Style.DEFAULT, true);
            // Clearing page returns to the list of the current tab.
            hit(x + PAD, y + 11.0F, 18.0F, 18.0F, () -> openPage(null));
            // Moves the title right past the 18-wide back button.
            titleX += 20.0F;
        }
        // Close button sits 12 from the right edge; title and subtitle are trimmed to end 8 before
        // it.
        float closeX = x + width - 12.0F - 18.0F;
        ClientFont titleFont = Fonts.bold(12.0F);
        titleFont.drawString(titleFont.trim(title, closeX - titleX - 8.0F), titleX, y + 10.0F, -1);
        ClientFont subtitleFont = Fonts.regular(6.5F);
        subtitleFont.drawString(subtitleFont.trim(subtitle, closeX - titleX - 8.0F), titleX, y + 26.0F, 0xFF6E6C80);
        PanelStyle.drawClose("modmenu-close", closeX, y + 11.0F, mouseX, mouseY);
        hit(closeX, y + 11.0F, 18.0F, 18.0F, this::close);

        float listX = x + PAD;
        float listY = y + HEADER;
        float listWidth = width - PAD * 2.0F;
        // The list runs from below the header to PAD above the panel's bottom.
        float listHeight = y + height - PAD - listY;
        float scroll = scroll();
        boolean overList = Draw.isHovered(mouseX, mouseY, listX, listY, listWidth, listHeight);

        // Clipped two pixels wider than the list on each side, leaving slack at the row edges.
        scissor(listX - 2.0F, listY, listWidth + 4.0F, listHeight);
        // Content is shifted up by the scroll; each draw method returns the y after its last row.
        float top = listY - scroll;
        float bottom;
        // Rows get mouse x -1 while the mouse is outside the list, so none of them shows hover.
        if (page != null) {
            bottom = drawModulePage(page, listX, top, listWidth, overList ? mouseX : -1, mouseY);
        } else if (tab == 2) {
            bottom = drawProfiles(listX, top, listWidth, overList ? mouseX : -1, mouseY);
        } else {
            bottom = drawModuleList(tab == 1, listX, top, listWidth, overList ? mouseX : -1, mouseY);
        }
        // bottom - top is the content height plus one trailing ROW_GAP; e.g. three Settings rows
        // give 108, minus 4 is 104, so a 90-high list can scroll 14.
        endScissor();
        // The content height is known once drawn, so the scroll range applies from the next frame.
        maxScroll = Math.max(0.0F, bottom - top - ROW_GAP - listHeight);
    }

    /** The modules of the Mods tab (under category headers) or of the Settings tab; returns the end y. */
    private float drawModuleList(boolean clientFeatures, float x, float y, float width, int mouseX, int mouseY) {
        // Keeps the modules whose client-feature flag matches the tab: false for Mods, true for
        // Settings.
        List<Module> modules = new ArrayList<>();
        for (Module module : Welsaro.INSTANCE.getModuleManager().getModules()) {
            if (module.isClientFeature() == clientFeatures) {
                modules.add(module);
            }
        }
        // The sort is stable, so modules keep their creation order within a category.
        modules.sort(Comparator.comparing(Module::getCategory));
        // Starts null so the first module prints its category header; headers are drawn only on
        // the Mods tab.
        Category header = null;
        for (Module module : modules) {
            if (!clientFeatures && module.getCategory() != header) {
                header = module.getCategory();
                Fonts.semibold(6.5F).drawString(header.getDisplayName().toUpperCase(Locale.ROOT), x + 2.0F, y + 3.0F, 0xFF6E6C80);
                // A header takes 14 pixels before its first row.
                y += 14.0F;
            }
            drawModuleRow(module, x, y, width, mouseX, mouseY);
            // Each row is 32 high plus the gap, so the next starts 36 lower.
            y += 32.0F + ROW_GAP;
        }
        return y;
    }

    private void drawModuleRow(Module module, float x, float y, float width, int mouseX, int mouseY) {
        boolean hovered = Draw.isHovered(mouseX, mouseY, x, y, width, 32.0F);
        // Keyed by the module object, so each row keeps its own hover animation.
        float hover = ButtonStyle.hover(module, hovered);
        Draw.drawRoundedRect(x, y, width, 32.0F, 6.0F, ColorUtil.interpolate(0xCC17161F, 0xE0221F2E, hover));
        Draw.drawRoundedOutline(x, y, width, 32.0F, 6.0F, 1.0F, module.isEnabled() ? 0x607C5CFF : 0x1CFFFFFF);
        int accent = module.isEnabled() ? 0xFF7C5CFF : 0xFF3A3848;
        // Icon tile: accent colour when on, grey when off, shading to 45% of it.
        Draw.drawRoundedGradient(x + 6.0F, y + 5.0F, 22.0F, 22.0F, 6.0F, accent, ColorUtil.shade(accent, 0.45F));
        if (module.getIcon() != '\0') {
            Fonts.icons(11.0F).drawIcon(module.getIcon(), x + 17.0F, y + 16.0F, 0xE0FFFFFF);
        }
        boolean hasSettings = !module.getSettings().isEmpty();
        // Text stops before the right-hand controls: 40 for the switch alone, 52 when the '>'
        // arrow also shows; e.g. a 300 row with settings leaves 214.
        float textWidth = width - 34.0F - (hasSettings ? 52.0F : 40.0F);
        ClientFont name = Fonts.semibold(8.0F);
        name.drawString(name.trim(module.getName(), textWidth), x + 34.0F, y + 6.0F, -1);
        ClientFont description = Fonts.regular(6.5F);
        description.drawString(description.trim(module.getDescription(), textWidth), x + 34.0F, y + 18.0F, 0xFF6E6C80);

        float switchX = x + width - 34.0F;
        if (hasSettings) {
            Fonts.medium(9.0F).drawCentered(">", switchX - 8.0F, y + 10.0F, ColorUtil.interpolate(0xFF6E6C80, -1, hover));
        }
        drawSwitch(switchX, y + 10.0F, module.isEnabled());
        // The switch toggles; the rest of the row opens the settings (or toggles without any).
        hit(x, y, width, 32.0F, hasSettings ? () -> openPage(module) : () -> toggle(module));
        hit(switchX - 4.0F, y, 32.0F, 32.0F, () -> toggle(module));
    }

    private static void toggle(Module module) {
        module.setEnabled(!module.isEnabled());
    }

    /**
     * The knob's centre moves from 6 to 18 across the 24-wide track.
     */
    private static void drawSwitch(float x, float y, boolean on) {
        Draw.drawRoundedRect(x, y, 24.0F, 12.0F, 6.0F, on ? 0xFF7C5CFF : 0xFF2E2C3A);
        Draw.drawCircle(on ? x + 18.0F : x + 6.0F, y + 6.0F, 4.5F, on ? -1 : 0xFFB4B2C2);
    }

    /** The module's switch, then each visible setting with the control of its type. */
    private float drawModulePage(Module module, float x, float y, float width, int mouseX, int mouseY) {
        // The Enabled row comes first, keyed by the module for its hover, and the whole row
        // toggles it.
        drawSettingFrame(module, "Enabled", x, y, width, mouseX, mouseY);
        drawSwitch(x + width - 32.0F, y + 6.0F, module.isEnabled());
        hit(x, y, width, SETTING_HEIGHT, () -> toggle(module));
        y += SETTING_HEIGHT + ROW_GAP;
        for (Setting setting : module.getSettings()) {
            // Hidden settings are skipped and take no space.
            if (!setting.isVisible()) {
                continue;
            }
            drawSettingFrame(setting, setting.getName(), x, y, width, mouseX, mouseY);
            drawControl(setting, x, y, width, mouseX, mouseY);
            y += SETTING_HEIGHT + ROW_GAP;
            // The channel sliders sit right under the expanded colour row, each adding 22.
            if (setting == expandedColor) {
                ColorSetting color = (ColorSetting) setting;
                for (int channel = 0; channel < 4; channel++) {
                    y = drawChannel(color, channel, x, y, width, mouseX, mouseY);
                }
            }
        }
        return y;
    }

    private void drawSettingFrame(Object key, String name, float x, float y, float width, int mouseX, int mouseY) {
        float hover = ButtonStyle.hover(key, Draw.isHovered(mouseX, mouseY, x, y, width, SETTING_HEIGHT));
        Draw.drawRoundedRect(x, y, width, SETTING_HEIGHT, 5.0F, ColorUtil.interpolate(0xCC17161F, 0xE0221F2E, hover));
        ClientFont font = Fonts.medium(7.5F);
        font.drawVCentered(font.trim(name, width * 0.5F - 12.0F), x + 8.0F, y + SETTING_HEIGHT / 2.0F + 0.5F, -1);
    }

    private void drawControl(Setting setting, float x, float y, float width, int mouseX, int mouseY) {
        // Controls take 45% of the row but at most 140, right-aligned 8 from the edge; e.g. a 280
        // row gives 126.
        float controlWidth = Math.min(140.0F, width * 0.45F);
        float cx = x + width - 8.0F - controlWidth;
        float cy = y + 4.0F;
        float ch = SETTING_HEIGHT - 8.0F;
        boolean hovered = Draw.isHovered(mouseX, mouseY, cx, cy, controlWidth, ch);
        ClientFont font = Fonts.medium(7.0F);
        if (setting instanceof BooleanSetting) {
            BooleanSetting toggle = (BooleanSetting) setting;
            drawSwitch(x + width - 32.0F, y + 6.0F, toggle.get());
            // A boolean has no box of its own; the whole row flips it.
            hit(x, y, width, SETTING_HEIGHT, () -> toggle.set(!toggle.get()));
        } else if (setting instanceof ModeSetting) {
            ModeSetting mode = (ModeSetting) setting;
            Draw.drawRoundedRect(cx, cy, controlWidth, ch, 4.0F, hovered ? 0xFF2A2838 : 0xFF1E1C28);
            font.drawVCentered("<", cx + 6.0F, cy + ch / 2.0F + 0.5F, 0xFFB4B2C2);
            font.drawVCentered(">", cx + controlWidth - 6.0F - font.getWidth(">"), cy + ch / 2.0F + 0.5F, 0xFFB4B2C2);
            font.drawCentered(font.trim(mode.get(), controlWidth - 28.0F), cx + controlWidth / 2.0F,
                    cy + ch / 2.0F - font.getHeight() / 2.0F + 0.5F, -1);
            // The left half of the box steps back one mode, the right half forward.
            hit(cx, cy, controlWidth / 2.0F, ch, () -> cycle(mode, -1));
            hit(cx + controlWidth / 2.0F, cy, controlWidth / 2.0F, ch, () -> cycle(mode, 1));
        } else if (setting instanceof NumberSetting) {
            NumberSetting number = (NumberSetting) setting;
            double range = number.getMax() - number.getMin();
            // A zero or negative range puts the knob at the start instead of dividing by it.
            // Example: min 0, max 6, value 3 gives 0.5.
            float fraction = range <= 0 ? 0.0F : (float) ((number.get() - number.getMin()) / range);
            // The setter maps 0..1 back to min..max; 0.5 on 0..6 passes 3.
            drawSlider(cx, cy, controlWidth, ch, fraction, format(number), 0xFF7C5CFF,
                    f -> number.set(number.getMin() + f * range));
        } else if (setting instanceof ColorSetting) {
            ColorSetting color = (ColorSetting) setting;
            // %08X prints all eight hex digits, alpha first, e.g. 0xFFFFD54F as #FFFFD54F.
            String hex = String.format("#%08X", color.get());
            font.drawVCentered(hex, cx + controlWidth - 34.0F - font.getWidth(hex), cy + ch / 2.0F + 0.5F, 0xFFB4B2C2);
            Draw.drawRoundedRect(cx + controlWidth - 28.0F, cy + 1.0F, 28.0F, ch - 2.0F, 4.0F, color.get());
            Draw.drawRoundedOutline(cx + controlWidth - 28.0F, cy + 1.0F, 28.0F, ch - 2.0F, 4.0F, 1.0F,
                    setting == expandedColor ? 0xFF7C5CFF : 0x40FFFFFF);
            // Clicking the row opens its channel sliders, or closes them when this colour is
            // already open.
            hit(x, y, width, SETTING_HEIGHT, () -> expandedColor = expandedColor == color ? null : color);
        } else if (setting instanceof ButtonSetting) {
            ButtonSetting button = (ButtonSetting) setting;
            drawButton(setting, button.getLabel(), cx, cy, controlWidth, ch, mouseX, mouseY, ButtonStyle.Style.ACCENT, button::run);
        } else if (setting instanceof KeySetting) {
            KeySetting key = (KeySetting) setting;
            String label = capturing == key ? "Press a key..." : KeyCodes.name(key.get());
            drawButton(setting, label, cx, cy, controlWidth, ch, mouseX, mouseY, ButtonStyle.Style.DEFAULT, () -> capturing = key);
        } else if (setting instanceof TextSetting) {
            TextSetting text = (TextSetting) setting;
            // Only the setting being typed into draws the live Input; the rest draw their stored
            // text unfocused.
            if (focus != null && text == typing) {
                focus.draw(cx, cy, controlWidth, ch, text.getHint());
            } else {
                Input.draw(text.get(), false, cx, cy, controlWidth, ch, text.getHint());
            }
            // Each click starts a fresh Input seeded with the current text; keyPressed and
            // charTyped copy its text back into the setting.
            hit(cx, cy, controlWidth, ch, () -> {
                Input box = new Input(text.getMaxLength());
                box.set(text.get());
                typing = text;
                focus(box);
            });
        }
    }

    /** One colour channel (0 red .. 3 alpha) of an expanded colour setting, as a 0..255 slider. */
    private float drawChannel(ColorSetting color, int channel, float x, float y, float width, int mouseX, int mouseY) {
        // Red 16, green 8, blue 0, alpha 24, as in ARGB packing; e.g. channel 1 gives 16 - 8 = 8.
        int shift = channel == 3 ? 24 : 16 - channel * 8;
        // The shift binds before the mask, so this reads one byte, 0..255.
        int value = color.get() >>> shift & 255;
        ClientFont font = Fonts.regular(7.0F);
        font.drawVCentered(CHANNELS[channel], x + 16.0F, y + 9.0F, 0xFFB4B2C2);
        float controlWidth = Math.min(140.0F, width * 0.45F);
        // Colour channels fill in their pure colour, e.g. green 0xFF00FF00; alpha fills white.
        int tint = channel == 3 ? -1 : 0xFF000000 | 255 << shift;
        drawSlider(x + width - 8.0F - controlWidth, y + 1.0F, controlWidth, 16.0F, value / 255.0F, String.valueOf(value), tint,
                f -> color.set(color.get() & ~(255 << shift) | (int) Math.round(f * 255.0) << shift));
        // A channel row is 18 high plus the gap.
        return y + 18.0F + ROW_GAP;
    }

    /** A track with a knob at fraction and the value on its right; pressing it starts a drag. */
    private void drawSlider(float x, float y, float width, float height, float fraction, String value, int color,
                            DoubleConsumer setter) {
        // The track leaves 34 on the right for the value text.
        float trackWidth = width - 34.0F;
        float middle = y + height / 2.0F;
        Draw.drawRoundedRect(x, middle - 2.0F, trackWidth, 4.0F, 2.0F, 0xFF2E2C3A);
        // The fill stays at least 4 wide, so a value at the minimum still shows a rounded stub.
        Draw.drawRoundedRect(x, middle - 2.0F, Math.max(4.0F, trackWidth * fraction), 4.0F, 2.0F, color);
        Draw.drawCircle(x + trackWidth * fraction, middle, 4.5F, -1);
        ClientFont font = Fonts.medium(7.0F);
        font.drawVCentered(value, x + width - font.getWidth(value), middle + 0.5F, 0xFFB4B2C2);
        // The box reaches 5 past each end so the 4.5-radius knob can be grabbed at 0 or 1. A press
        // only records the setter and track; render sets the value from then on.
        hit(x - 5.0F, y, trackWidth + 10.0F, height, () -> {
            drag = setter;
            dragX = x;
            dragWidth = trackWidth;
        });
    }

    private void drawButton(Object key, String label, float x, float y, float width, float height,
                            int mouseX, int mouseY, ButtonStyle.Style style, Runnable action) {
        boolean hovered = Draw.isHovered(mouseX, mouseY, x, y, width, height);
        ButtonStyle.drawBackground(key, x, y, width, height, style, hovered, true);
        ButtonStyle.drawLabel(key, label, '\0', x, y, width, height, style, true);
        hit(x, y, width, height, action);
    }

    private static void cycle(ModeSetting mode, int step) {
        List<String> modes = mode.getModes();
        if (modes.isEmpty()) {
            return;
        }
        // A value missing from the list (an unplugged device) starts the cycle at the first mode.
        int index = Math.max(0, modes.indexOf(mode.get()));
        // floorMod wraps both ways: stepping -1 from index 0 of three modes gives index 2.
        mode.set(modes.get(Math.floorMod(index + (modes.contains(mode.get()) ? step : 0), modes.size())));
    }

    /** Whole numbers for whole steps, else up to two decimals. */
    private static String format(NumberSetting number) {
        // Whole output only when the step is a whole number of at least 1, such as 1 or 8; a step
        // of 0.5 falls through.
        if (number.getStep() >= 1.0 && number.getStep() % 1.0 == 0.0) {
            return String.valueOf(Math.round(number.get()));
        }
        String text = String.format(Locale.ROOT, "%.2f", number.get());
        // Strips trailing zeros, then a bare point: 2.50 becomes 2.5 and 3.00 becomes 3.
        return text.replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    private float drawProfiles(float x, float y, float width, int mouseX, int mouseY) {
        ProfileManager profiles = Welsaro.INSTANCE.getProfileManager();
        // Leaves room for the two 60-wide buttons and their 4-pixel gaps.
        float boxWidth = width - 2.0F * 64.0F;
        profileName.draw(x, y + 2.0F, boxWidth, 18.0F, "New profile name");
        hit(x, y + 2.0F, boxWidth, 18.0F, () -> focus(profileName));
        drawButton("profile-create", "Create", x + boxWidth + 4.0F, y + 2.0F, 60.0F, 18.0F, mouseX, mouseY, ButtonStyle.Style.ACCENT,
                this::createProfile);
        drawButton("profile-import", "Import", x + boxWidth + 68.0F, y + 2.0F, 60.0F, 18.0F, mouseX, mouseY, ButtonStyle.Style.DEFAULT,
                this::importProfile);
        y += 22.0F + ROW_GAP;
        if (status != null) {
            Fonts.regular(6.5F).drawString(status, x + 2.0F, y, 0xFFB4B2C2);
            y += 10.0F + ROW_GAP;
        }

        // The folder is read when the menu opens and after each profile action, not every frame.
        if (profileNames == null) {
            profileNames = profiles.list();
        }
        List<String> names = profileNames;
        for (String name : names) {
            // The active profile is matched case-insensitively.
            boolean active = name.equalsIgnoreCase(profiles.getActive());
            float hover = ButtonStyle.hover("profile-row-" + name, Draw.isHovered(mouseX, mouseY, x, y, width, 26.0F));
            Draw.drawRoundedRect(x, y, width, 26.0F, 5.0F, ColorUtil.interpolate(0xCC17161F, 0xE0221F2E, hover));
            Draw.drawRoundedOutline(x, y, width, 26.0F, 5.0F, 1.0F, active ? 0xFF7C5CFF : 0x1CFFFFFF);

            List<String> actions = new ArrayList<>();
            if (!active) {
                actions.add("Load");
            }
            actions.add("Export");
            // Delete is offered only while more than one profile exists, so the last one cannot be
            // removed here.
            if (names.size() > 1) {
                actions.add("Delete");
            }
            // Buttons are right-aligned, 50 apart; e.g. three actions on a 300 row start at x +
            // 149.
            float buttonsX = x + width - 5.0F - actions.size() * 50.0F + 4.0F;
            ClientFont font = Fonts.semibold(8.0F);
            // The name leaves 56 for the ACTIVE badge when active, else 14.
            String shown = font.trim(name, buttonsX - x - (active ? 56.0F : 14.0F));
            font.drawVCentered(shown, x + 8.0F, y + 13.5F, -1);
            if (active) {
                float badgeX = x + 14.0F + font.getWidth(shown);
                Draw.drawRoundedRect(badgeX, y + 7.0F, 38.0F, 12.0F, 6.0F, ColorUtil.withAlpha(0xFF7C5CFF, 0x40));
                Fonts.semibold(6.0F).drawCentered("ACTIVE", badgeX + 19.0F, y + 13.0F - Fonts.semibold(6.0F).getHeight() / 2.0F, 0xFF9F8CFF);
            }
            for (int i = 0; i < actions.size(); i++) {
                String action = actions.get(i);
                drawButton("profile-" + action + "-" + name, action, buttonsX + i * 50.0F, y + 5.0F, 46.0F, 16.0F, mouseX, mouseY,
                        ButtonStyle.Style.DEFAULT, () -> profileAction(action, name));
            }
            y += 26.0F + ROW_GAP;
        }
        return y;
    }

    private void profileAction(String action, String name) {
        ProfileManager profiles = Welsaro.INSTANCE.getProfileManager();
        if ("Load".equals(action)) {
            profiles.switchTo(name);
            status = "Loaded " + name + ".";
        } else if ("Delete".equals(action)) {
            status = profiles.delete(name) ? "Deleted " + name + "." : "Could not delete " + name + ".";
        } else {
            String code = profiles.exportCode(name);
            if (code != null) {
                Welsaro.platform().setClipboard(code);
            }
            status = code != null ? "Copied the code of " + name + " to the clipboard." : "Could not export " + name + ".";
        }
        // Cleared after every action so the next frame reads the folder again.
        profileNames = null;
    }

    private void createProfile() {
        // The status shows the name returned by create, not the typed text.
        String name = Welsaro.INSTANCE.getProfileManager().create(profileName.get());
        status = "Created " + name + " from your current settings.";
        profileName.clear();
        focus(null);
        profileNames = null;
    }

    private void importProfile() {
        String name = Welsaro.INSTANCE.getProfileManager().importCode(Welsaro.platform().getClipboard());
        // A null from importCode means no profile could be read from the clipboard.
        status = name != null ? "Imported " + name + "; load it to use it." : "The clipboard holds no profile code.";
        profileNames = null;
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        // While a key is awaited any other mouse button is bound; a left click cancels.
        if (capturing != null) {
            if (button != 0) {
                // -100 + button is the client's mouse code; the right button, 1, becomes -99.
                capturing.set(-100 + button);
            }
            capturing = null;
            return true;
        }
        if (button == 0) {
            // Focus is cleared before the base screen dispatches the click, so clicking a text box
            // refocuses it through its hit action.
            focus(null);
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void mouseReleased(int mouseX, int mouseY, int button) {
        super.mouseReleased(mouseX, mouseY, button);
        // Releasing any button ends a slider drag.
        drag = null;
    }

    @Override
    public boolean keyPressed(int key) {
        // Escape keeps the old key, Backspace and Delete unbind, any other key is bound.
        if (capturing != null) {
            if (key != KEY_ESCAPE) {
                capturing.set(key == KEY_BACKSPACE || key == KEY_DELETE ? -1 : key);
            }
            capturing = null;
            return true;
        }
        if (focus != null) {
            // Enter on the profile box creates a profile; on a text setting it only ends editing,
            // since each change was already written.
            if (key == KEY_ENTER || key == KEY_KEYPAD_ENTER) {
                if (focus == profileName) {
                    createProfile();
                }
                focus(null);
            } else if (key == KEY_ESCAPE) {
                focus(null);
            } else if (focus.key(key) && focus != profileName) {
                typing.set(focus.get());
            }
            // Every key is consumed while a box has focus, so typing never reaches the base
            // screen's key handling.
            return true;
        }
        return super.keyPressed(key);
    }

    @Override
    public void charTyped(char character) {
        if (focus != null) {
            focus.type(character);
            if (focus != profileName) {
                typing.set(focus.get());
            }
        }
    }

    /**
     * Moves the focused flag so at most one Input shows as focused.
     */
    private void focus(Input box) {
        if (focus != null) {
            focus.focused = false;
        }
        focus = box;
        if (box != null) {
            box.focused = true;
        }
    }

    /** Settings changed here are written to config.json as the menu closes. */
    @Override
    public void onClose() {
        Welsaro.INSTANCE.getConfigManager().save();
    }
}
