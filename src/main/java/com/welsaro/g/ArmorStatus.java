/*
 * A HUD panel that lists the worn armour, and optionally the held item, as rows of icons with
 * durability text beside each one. getItems picks real items in a world, or up to five preview
 * items while the editor is open or outside a world. getWidth, getHeight and render each call
 * getItems and getDurabilityText again, so the size always follows the current items and the
 * chosen durability mode.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.List;

// Shows the worn armour and the held item stacked vertically, each with an optional durability figure
// (value or percentage).
public class ArmorStatus extends HudModule {

    /**
     * Vertical step between rows, in pixels. The same value also sets the minimum panel height.
     */
    private static final int ROW = 17;

    private final ModeSetting durability = register(new ModeSetting("Durability", "Value", "Value", "Percent", "None"));
    private final BooleanSetting showHeldItem = register(new BooleanSetting("Show Held Item", true));

    public ArmorStatus() {
        super("Armor Status", "Displays your armour and its durability", 0.9f, 0.7f);
        setIcon('\ueb24');
        setDefaultEnabled(true);
    }

    // The items currently shown: the four worn pieces, plus the held item when enabled and present.
    private List<ItemInfo> getItems() {
        final List<ItemInfo> items = new ArrayList<>();
        if (isEditorOpen() || !game().inWorld()) {
            // Preview items while editing or outside a world.
            final List<ItemInfo> preview = game().previewItems();
            // Caps the armour part at four. A preview list shorter than four is taken whole rather
            // than throwing.
            items.addAll(preview.subList(0, Math.min(4, preview.size())));
            // The fifth preview entry stands in for the held item, so it is only added when at
            // least five exist.
            if (showHeldItem.get() && preview.size() > 4) items.add(preview.get(4));
            return items;
        }
        items.addAll(game().armor());
        final ItemInfo held = game().heldItem();
        if (showHeldItem.get() && held != null) items.add(held);
        return items;
    }

    private String getDurabilityText(final ItemInfo item) {
        // An empty result also tells render to skip the text and tells getWidth that this row adds
        // no width.
        if (durability.is("None") || !item.isDamageable()) return "";
        final int remaining = item.maxDamage() - item.damage();
        if (durability.is("Percent")) {
            // Rounds to a whole percent. For example, maxDamage 240 and damage 60 leave 180, and
            // 18000 / 240 gives "75%".
            return Math.round(remaining * 100f / item.maxDamage()) + "%";
        }
        return String.valueOf(remaining);
    }

    @Override
    public int getWidth() {
        int textWidth = 0;
        for (final ItemInfo item : getItems()) textWidth = Math.max(textWidth, GameText.getWidth(getDurabilityText(item)));
        // The icon column is 16 px, plus a 4 px gap and the widest text when any row has text. A
        // widest text of 12 px gives 32; the "None" mode gives 16.
        return 16 + (textWidth > 0 ? 4 + textWidth : 0);
    }

    @Override
    public int getHeight() {
        // Keeps one row of height when the list is empty, so the panel never collapses to zero.
        return Math.max(ROW, getItems().size() * ROW);
    }

    @Override
    public void render(final float partialTicks) {
        int y = 0;
        for (final ItemInfo item : getItems()) {
            Draw.drawItem(item, 0, y);
            final String text = getDurabilityText(item);
            if (!text.isEmpty()) {
                // Text starts at x 20, just past the 16 px icon and 4 px gap that getWidth
                // reserves. The 4 px drop roughly centres it on the row.
                GameText.draw(text, 20, y + 4, getDurabilityColor(item), true);
            }
            y += ROW;
        }
    }

    // Green → yellow → red as the item wears down.
    private static int getDurabilityColor(final ItemInfo item) {
        if (!item.isDamageable()) return -1;
        final float ratio = (item.maxDamage() - item.damage()) / (float) item.maxDamage();
        // Ratio is the fraction remaining. 180 of 240 is 0.75, so green; 60 of 240 is 0.25, so
        // red.
        if (ratio > 0.6f) return 0xFF55FF55;
        if (ratio > 0.3f) return 0xFFFFFF55;
        return 0xFFFF5555;
    }
}
