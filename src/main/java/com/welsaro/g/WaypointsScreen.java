/*
 * Draws the manager panel every frame from the module's current waypoint list and registers click
 * regions as it draws, so each button acts on the state shown in that frame. Five text inputs are
 * kept: indices 0 to 3 edit the one waypoint whose id is held in editing, and index 4 names a new
 * waypoint. Each change calls into the module, and report turns the boolean result into the red
 * status line in the footer. Keys and typed characters go to the focused field, and keys reach the
 * base screen only when no field has focus.
 */
package com.welsaro.g;

import java.util.List;

/**
 * Waypoint manager of the Waypoints module: every saved waypoint with its colour, coordinates and world. Add
 * one where you stand, rename and move it, change its colour, hide or remove it. When the module
 * can't save, the screen shows why and only lists.
 */
public class WaypointsScreen extends WelsaroScreen {

    /**
     * Panel padding and row heights in pixels; a row being edited is taller to fit its fields and
     * buttons.
     */
    private static final float PAD = 14.0F;
    private static final float ROW = 34.0F;
    private static final float EDIT_ROW = 56.0F;
    private static final float ROW_GAP = 4.0F;
    /** Clicking a swatch moves on to the next of these; the first is the module's default. */
    private static final int[] COLORS = {0, 0xFFFF5C5C, 0xFFFFA94D, 0xFFFFE066, 0xFF69DB7C, 0xFF4DD4E8, 0xFF5C8DFF, 0xFFF783AC, 0xFFFFFFFF};
    /** Text fields: the four of the waypoint being edited (name, x, y, z), then the new waypoint's name. */
    private static final int NEW_NAME = 4;

    /**
     * Every change goes through this module's methods; the screen keeps no waypoint list of its
     * own.
     */
    private final Waypoints module;

    /** Names are capped at the module's 64 characters, coordinates at 16. */
    private final Input[] fields = {new Input(64), new Input(16), new Input(16), new Input(16), new Input(64)};
    /** The field with focus, or -1. */
    private int focus = -1;
    /** The waypoint being edited, or null. */
    private String editing;
    /** Why the last change failed, or null. */
    private String status;

    public WaypointsScreen(Waypoints module) {
        this.module = module;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTick) {
        beginMenu();

        List<Waypoints.Waypoint> waypoints = module.getWaypoints();
        boolean editable = module.canEdit();
        // Null when there is no world view, which disables "Add here" and makes every row count as
        // another world.
        CameraView view = Welsaro.platform().worldRenderView(0.0F);
        int here = 0;
        for (Waypoints.Waypoint waypoint : waypoints) {
            if (isHere(waypoint, view)) here++;
        }

        // The panel is at most 460 by 320 and keeps 12 px margins on smaller screens.
        float w = Math.min(width - 24, 460);
        float h = Math.min(height - 24, 320);
        float x = (width - w) / 2.0F;
        float y = (height - h) / 2.0F;
        PanelStyle.drawPanel(x, y, w, h);
        Fonts.bold(12.0F).drawString("Waypoints", x + PAD, y + 11.0F, -1);
        Fonts.regular(6.5F).drawString(waypoints.size() + " saved, " + here + " in this world", x + PAD, y + 25.0F, 0xFF6E6C80);
        PanelStyle.drawClose("waypoints-close", x + w - 30.0F, y + 11.0F, mouseX, mouseY);
        hit(x + w - 30.0F, y + 11.0F, 18.0F, 18.0F, this::close);

        float top = y + 40.0F;
        if (editable) {
            // Leaves 76 px on the right for the 70 px button and a 6 px gap.
            float fieldWidth = w - PAD * 2.0F - 76.0F;
            drawField(NEW_NAME, "Name of a new waypoint", x + PAD, top, fieldWidth);
            button("waypoint-add", "Add here", x + w - PAD - 70.0F, top, 70.0F, ButtonStyle.Style.ACCENT, view != null, mouseX, mouseY, this::addHere);
        } else {
            // Read-only: the module refused to load or save its file; nothing can be changed.
            String error = module.getLastError();
            Draw.drawRoundedRect(x + PAD, top, w - PAD * 2.0F, 18.0F, 4.0F, ColorUtil.withAlpha(0xFFFFC857, 0x28));
            ClientFont font = Fonts.medium(7.0F);
            font.drawVCentered(font.trim("Read-only: " + (error == null ? "the waypoint file can't be changed." : error), w - PAD * 2.0F - 12.0F),
                    x + PAD + 6.0F, top + 9.5F, 0xFFFFC857);
        }

        // The list fills from 26 px below the add row to 22 px above the panel's bottom, which
        // keeps room for the footer.
        drawList(waypoints, view, editable, x, top + 26.0F, w, y + h - 22.0F - (top + 26.0F), mouseX, mouseY);

        // The last failure takes precedence, then why adding is unavailable, then the general
        // hint.
        String footer = status != null ? status
                : editable && view == null ? noPositionReason()
                : "Only visible waypoints of the current world and dimension are drawn.";
        ClientFont footerFont = Fonts.regular(6.5F);
        footerFont.drawString(footerFont.trim(footer, w - PAD * 2.0F), x + PAD, y + h - 14.0F, status != null ? 0xFFFF6B6B : 0xFF6E6C80);
        Draw.popMatrix();
        super.render(mouseX, mouseY, partialTick);
    }

    private void drawList(List<Waypoints.Waypoint> waypoints, CameraView view, boolean editable, float x, float top, float w, float height, int mouseX,
            int mouseY) {
        if (waypoints.isEmpty()) {
            Fonts.icons(18.0F).drawIcon('\ueae8', x + w / 2.0F, top + height / 2.0F - 14.0F, 0x40FFFFFF);
            Fonts.medium(8.0F).drawCentered("No waypoints yet", x + w / 2.0F, top + height / 2.0F + 2.0F, 0xFF6E6C80);
            return;
        }
        // Starting at -ROW_GAP counts gaps only between rows: three plain rows give 3 x 34 + 2 x 4
        // = 110.
        float content = -ROW_GAP;
        for (Waypoints.Waypoint waypoint : waypoints) {
            content += (waypoint.id().equals(editing) ? EDIT_ROW : ROW) + ROW_GAP;
        }
        // The scroll range is the overflow, zero when every row fits.
        maxScroll = Math.max(0.0F, content - height);
        float ry = top - scroll();

        scissor(x, top, w, height);
        float rx = x + PAD;
        float rw = w - PAD * 2.0F;
        for (Waypoints.Waypoint waypoint : waypoints) {
            boolean edit = waypoint.id().equals(editing);
            float rh = edit ? EDIT_ROW : ROW;
            // Rows wholly outside the visible band are not drawn and so register no click regions.
            if (ry + rh >= top && ry <= top + height) {
                drawRow(waypoint, isHere(waypoint, view), edit, editable, rx, ry, rw, rh, mouseX, mouseY);
            }
            ry += rh + ROW_GAP;
        }
        endScissor();
    }

    private void drawRow(Waypoints.Waypoint waypoint, boolean here, boolean edit, boolean editable, float rx, float ry, float rw, float rh,
            int mouseX, int mouseY) {
        String id = waypoint.id();
        float hover = ButtonStyle.hover(waypoint.id(), Draw.isHovered(mouseX, mouseY, rx, ry, rw, rh));
        Draw.drawRoundedRect(rx, ry, rw, rh, 6.0F, ColorUtil.interpolate(0xCC17161F, 0xE0221F2E, hover));
        // The row being edited gets a thicker accent outline.
        Draw.drawRoundedOutline(rx, ry, rw, rh, 6.0F, edit ? 1.5F : 1.0F, edit ? 0xFF7C5CFF : 0x1CFFFFFF);
        // Waypoints that are hidden or belong to another world are dimmed, as they are not drawn.
        boolean shown = here && waypoint.visible();
        Draw.drawCircle(rx + 14.0F, ry + 17.0F, 6.0F, shown ? waypoint.color() : ColorUtil.fade(waypoint.color(), 0.4F));
        if (editable) {
            // Clicking the swatch moves the waypoint on to the next palette colour.
            hit(rx + 6.0F, ry + 9.0F, 16.0F, 16.0F, () -> report(module.setColor(id, nextColor(waypoint.color()))));
        }

        if (edit) {
            // Room for Save and Cancel, 50 px each with a 4 px gap.
            float buttons = 2.0F * 50.0F + 4.0F;
            drawField(0, "Name", rx + 28.0F, ry + 8.0F, rw - 28.0F - 8.0F);
            float fieldX = rx + 28.0F;
            // The three coordinate fields share what is left after the 28 px indent, 8 px margin,
            // the buttons and three 4 px gaps.
            float coordinate = (rw - 28.0F - 8.0F - buttons - 3.0F * 4.0F) / 3.0F;
            for (int i = 1; i <= 3; i++) {
                drawField(i, i == 1 ? "X" : i == 2 ? "Y" : "Z", fieldX, ry + 30.0F, coordinate);
                fieldX += coordinate + 4.0F;
            }
            button("waypoint-save", "Save", fieldX, ry + 30.0F, 50.0F, ButtonStyle.Style.ACCENT, true, mouseX, mouseY, this::saveEdit);
            button("waypoint-cancel", "Cancel", fieldX + 54.0F, ry + 30.0F, 50.0F, ButtonStyle.Style.DEFAULT, true, mouseX, mouseY, this::stopEditing);
            return;
        }

        // Three 46 px button slots are kept free for the text only when editing is allowed.
        float buttons = editable ? 3.0F * 46.0F : 0.0F;
        ClientFont nameFont = Fonts.semibold(8.0F);
        nameFont.drawString(nameFont.trim(waypoint.name(), rw - 36.0F - buttons), rx + 28.0F, ry + 6.0F, shown ? -1 : 0xFFB4B2C2);
        ClientFont detailFont = Fonts.regular(6.5F);
        String detail = number(waypoint.x()) + ", " + number(waypoint.y()) + ", " + number(waypoint.z()) + "  -  " + waypoint.worldKey()
                + " / " + waypoint.dimensionKey() + (waypoint.visible() ? "" : "  -  hidden");
        detailFont.drawString(detailFont.trim(detail, rw - 36.0F - buttons), rx + 28.0F, ry + 19.0F, 0xFF6E6C80);
        if (!editable) return;

        // Buttons are placed right to left: Remove, Edit, then Hide or Show, 46 px apart.
        float bx = rx + rw - 6.0F - 42.0F;
        button("waypoint-remove" + id, "Remove", bx, ry + 8.0F, 42.0F, ButtonStyle.Style.DEFAULT, true, mouseX, mouseY, () -> {
            report(module.remove(id));
            // Leaving edit mode when the edited waypoint is removed keeps editing from holding an
            // id that is gone.
            if (id.equals(editing)) stopEditing();
        });
        bx -= 46.0F;
        button("waypoint-edit" + id, "Edit", bx, ry + 8.0F, 42.0F, ButtonStyle.Style.DEFAULT, true, mouseX, mouseY, () -> startEditing(waypoint));
        bx -= 46.0F;
        button("waypoint-visible" + id, waypoint.visible() ? "Hide" : "Show", bx, ry + 8.0F, 42.0F, ButtonStyle.Style.DEFAULT, true, mouseX, mouseY,
                () -> report(module.setVisible(id, !waypoint.visible())));
    }

    /**
     * The world and dimension test of Waypoint.matches without its visibility check; a null view
     * means nowhere is here.
     */
    private static boolean isHere(Waypoints.Waypoint waypoint, CameraView view) {
        return view != null && waypoint.worldKey().equals(view.worldKey()) && waypoint.dimensionKey().equals(view.dimensionKey());
    }

    /** A coordinate without a decimal part when it has none, else with one decimal. */
    private static String number(double value) {
        // 12.0 gives "12" and -3.5 gives "-3.5"; Locale.ROOT keeps the decimal separator a dot.
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(java.util.Locale.ROOT, "%.1f", value);
    }

    /**
     * Finds the colour in the palette and returns the next entry, wrapping from the last back to
     * slot 0; a colour not in the palette restarts at slot 0.
     */
    private int nextColor(int color) {
        for (int i = 0; i < COLORS.length; i++) {
            if (palette(i) == (color | 0xFF000000)) return palette((i + 1) % COLORS.length);
        }
        return palette(0);
    }

    private int palette(int index) {
        // Slot 0 follows the module's current default colour, made opaque, so the cycle always
        // includes it.
        return index == 0 ? module.defaultColor() | 0xFF000000 : COLORS[index];
    }

    private void addHere() {
        String name = fields[NEW_NAME].get().trim();
        try {
            // An empty name gets the numbered name the create key also gives.
            Waypoints.Waypoint added = module.addHere(name.isEmpty() ? "Waypoint " + (module.getWaypoints().size() + 1) : name);
            // Null means the module is read-only, has no position or refused the add; a stored
            // error explains the first, otherwise the position reason is shown.
            if (added == null) {
                status = module.getLastError() != null ? module.getLastError() : noPositionReason();
                return;
            }
            fields[NEW_NAME].clear();
            focus(-1);
            status = null;
        } catch (RuntimeException e) {
            status = e.getMessage();
        }
    }

    /** The module only knows where you stand while it is on and you are in a world. */
    private String noPositionReason() {
        return inWorld() && !module.isEnabled() ? "Turn Waypoints on to add a waypoint where you stand."
                : "Join a world to add a waypoint where you stand.";
    }

    /**
     * Copies the waypoint into fields 0 to 3 and focuses the name; only one waypoint is edited at
     * a time, so starting on another drops unsaved text.
     */
    private void startEditing(Waypoints.Waypoint waypoint) {
        editing = waypoint.id();
        fields[0].set(waypoint.name());
        fields[1].set(number(waypoint.x()));
        fields[2].set(number(waypoint.y()));
        fields[3].set(number(waypoint.z()));
        focus(0);
    }

    private void stopEditing() {
        editing = null;
        focus(-1);
    }

    /**
     * All three coordinates must parse before anything changes. The rename runs first and the move
     * only if it succeeded, so a refused move leaves the new name already saved.
     */
    private void saveEdit() {
        double x;
        double y;
        double z;
        try {
            // Text such as "NaN" parses here, but setCoordinates refuses non-finite values and
            // report shows the failure.
            x = Double.parseDouble(fields[1].get().trim());
            y = Double.parseDouble(fields[2].get().trim());
            z = Double.parseDouble(fields[3].get().trim());
        } catch (NumberFormatException e) {
            status = "Coordinates must be numbers.";
            return;
        }
        if (report(module.rename(editing, fields[0].get()) && module.setCoordinates(editing, x, y, z))) {
            stopEditing();
        }
    }

    /** Shows why a change failed; the module says false when it can't save or the input is bad. */
    private boolean report(boolean ok) {
        status = ok ? null : module.getLastError() != null ? module.getLastError() : "That change could not be made.";
        return ok;
    }

    private void drawField(int index, String hint, float x, float y, float w) {
        // Every field is 18 px tall and gains focus when its area is clicked.
        fields[index].draw(x, y, w, 18.0F, hint);
        hit(x, y, w, 18.0F, () -> focus(index));
    }

    /**
     * Keeps the focus index and each field's flag in step; -1 clears them all.
     */
    private void focus(int index) {
        focus = index;
        for (int i = 0; i < fields.length; i++) {
            fields[i].focused = i == index;
        }
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        // A click anywhere but a field takes the focus away.
        if (button == 0) focus(-1);
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode) {
        // With no focused field, keys go to the base screen.
        if (focus < 0) {
            return super.keyPressed(keyCode);
        }
        // Escape only drops focus while a field has it.
        if (keyCode == KEY_ESCAPE) {
            focus(-1);
        } else if (keyCode == KEY_TAB && focus < NEW_NAME) {
            // Tab walks through the edit fields.
            focus((focus + 1) % NEW_NAME);
        } else if (keyCode == KEY_ENTER || keyCode == KEY_KEYPAD_ENTER) {
            // Enter submits the form the focused field belongs to: the new name adds, any edit
            // field saves.
            if (focus == NEW_NAME) addHere();
            else saveEdit();
        } else {
            // Any other key goes to the focused field.
            fields[focus].key(keyCode);
        }
        return true;
    }

    @Override
    public void charTyped(char c) {
        // Typed characters are dropped while no field has focus.
        if (focus >= 0) {
            fields[focus].type(c);
        }
    }
}
