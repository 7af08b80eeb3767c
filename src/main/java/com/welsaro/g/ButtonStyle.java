/*
 * Draws rounded button backgrounds and centred labels whose colours blend by a 0..1 hover value
 * kept per key in an AnimatedFloat. drawBackground steps the key's animation through hover, while
 * drawLabel only reads it through current. Calling drawBackground first in a frame therefore keeps
 * the label's colour in step with it. String keys live in a HashMap, and other keys in a
 * WeakHashMap.
 */
package com.welsaro.g;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/** Button look shared by client screens and every vanilla button (MixinGuiButton). */
public final class ButtonStyle {
    /** Hover animations by key: names in a plain map, objects (buttons, cards) weakly. */
    private static final Map<String, AnimatedFloat> NAMED = new HashMap<>();
    /**
     * Keyed by equals and hashCode; an entry goes once its key is no longer reachable elsewhere.
     */
    private static final Map<Object, AnimatedFloat> OBJECTS = new WeakHashMap<>();

    public enum Style {
        DEFAULT, ACCENT
    }

    private ButtonStyle() {
    }

    /** An animated 0..1 value that follows hovered for this key. */
    public static float hover(Object key, boolean hovered) {
        AnimatedFloat animation = animation(key);
        if (animation == null) {
            // A new animation starts at its target, so a key first seen hovered is at 1 at once,
            // with no fade in.
            animation = new AnimatedFloat(hovered ? 1.0F : 0.0F, 14.0F);
            if (key instanceof String) {
                NAMED.put((String) key, animation);
            } else {
                OBJECTS.put(key, animation);
            }
        }
        animation.setTarget(hovered ? 1.0F : 0.0F);
        return animation.update();
    }

    private static AnimatedFloat animation(Object key) {
        return key instanceof String ? NAMED.get(key) : OBJECTS.get(key);
    }

    /** The last hover value of the key without stepping it (0 when unknown). */
    private static float current(Object key) {
        AnimatedFloat animation = animation(key);
        return animation == null ? 0.0F : animation.getValue();
    }

    public static void drawBackground(Object key, float x, float y, float width, float height,
                                      Style style, boolean hovered, boolean enabled) {
        // Disabled buttons animate back to 0 even under the mouse.
        float hover = hover(key, hovered && enabled);
        int fill;
        int outline;
        if (style == Style.ACCENT) {
            fill = ColorUtil.interpolate(0xFF7C5CFF, 0xFF9378FF, hover);
            outline = 0x30FFFFFF;
        } else {
            fill = ColorUtil.interpolate(0xCC17161F, 0xE0221F2E, hover);
            outline = ColorUtil.interpolate(0x1CFFFFFF, 0x40FFFFFF, hover);
        }
        if (!enabled) {
            fill = ColorUtil.fade(fill, 0.5F);
            outline = ColorUtil.fade(outline, 0.5F);
        }
        Draw.drawRoundedRect(x, y, width, height, 4.0F, fill);
        Draw.drawRoundedOutline(x, y, width, height, 4.0F, 1.0F, outline);
    }

    /** The label centred in the button, with an optional icon ('\0' for none) before it. */
    public static void drawLabel(Object key, String text, char icon, float x, float y, float width, float height,
                                 Style style, boolean enabled) {
        ClientFont font = Fonts.medium(8.0F);
        // -1 is opaque white; a default label blends from grey to white by the hover value last
        // stepped in hover.
        int color = !enabled ? 0xFF6E6C80
                : style == Style.ACCENT ? -1 : ColorUtil.interpolate(0xFFB4B2C2, -1, current(key));
        float iconWidth = icon == '\0' ? 0.0F : 12.0F;
        String label = font.trim(text == null ? "" : text, width - 8.0F - iconWidth);
        // Centres icon and label together. With width 100, icon 12 and label 40, left is x+24 and
        // the text starts at x+36.
        float left = x + (width - iconWidth - font.getWidth(label)) / 2.0F;
        if (icon != '\0') {
            Fonts.icons(8.5F).drawIcon(icon, left + 4.0F, y + height / 2.0F, color);
        }
        font.drawVCentered(label, left + iconWidth, y + height / 2.0F + 0.5F, color);
    }
}
