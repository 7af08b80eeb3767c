/*
 * Checks three pieces of plain logic without a running game. KeyCodes translates its own key
 * numbers, mouse buttons included, to and from LWJGL 2 Keyboard constants. The setting types clamp
 * values, snap them to a step and read them from Gson JSON. A HUD module places itself by
 * fractions of the screen size. Each test builds its own objects, so no state passes between
 * tests.
 */
package com.welsaro.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonPrimitive;

import java.util.Arrays;

import org.junit.Test;
import org.lwjgl.input.Keyboard;

/** The rules under the keys, settings and HUD places, as plain logic. */
public class CoreRulesTest {

    @Test
    public void keyCodesConvertBothWaysMouseButtonsIncluded() {
        // Each pair is {code in KeyCodes' own numbering, the matching LWJGL 2 Keyboard constant}.
        // Both directions are checked, with the key's name as the failure message.
        int[][] pairs = {{65, Keyboard.KEY_A}, {90, Keyboard.KEY_Z}, {48, Keyboard.KEY_0}, {49, Keyboard.KEY_1},
            {32, Keyboard.KEY_SPACE}, {256, Keyboard.KEY_ESCAPE}, {257, Keyboard.KEY_RETURN}, {96, Keyboard.KEY_GRAVE},
            {290, Keyboard.KEY_F1}, {301, Keyboard.KEY_F12}, {320, Keyboard.KEY_NUMPAD0}, {329, Keyboard.KEY_NUMPAD9},
            {340, Keyboard.KEY_LSHIFT}, {344, Keyboard.KEY_RSHIFT}, {345, Keyboard.KEY_RCONTROL}, {265, Keyboard.KEY_UP},
            {335, Keyboard.KEY_NUMPADENTER}, {59, Keyboard.KEY_SEMICOLON}, {92, Keyboard.KEY_BACKSLASH}};
        for (int[] pair : pairs) {
            assertEquals(KeyCodes.name(pair[0]), pair[1], KeyCodes.toLwjgl2(pair[0]));
            assertEquals(KeyCodes.name(pair[0]), pair[0], KeyCodes.fromLwjgl2(pair[1]));
        }
        // The whole table goes both ways without two keys on one code.
        int mapped = 0;
        // Walks LWJGL 2 codes 1 to 255. Any code that maps to a key must map back to that same
        // code.
        for (int lwjgl = 1; lwjgl < 256; lwjgl++) {
            int key = KeyCodes.fromLwjgl2(lwjgl);
            if (key != -1) {
                mapped++;
                assertEquals(lwjgl, KeyCodes.toLwjgl2(key));
            }
        }
        // The count is only a lower bound, so adding keys to the table never breaks it.
        assertTrue(mapped >= 100);
        // Mouse buttons are -100 + button in both schemes.
        for (int button = 0; button < 8; button++) {
            assertTrue(KeyCodes.isMouse(button - 100));
            assertEquals(button - 100, KeyCodes.fromLwjgl2(button - 100));
            assertEquals(button - 100, KeyCodes.toLwjgl2(button - 100));
            assertEquals(button, KeyCodes.mouseButton(button - 100));
        }
        // -97 is button 3 (-100 + 3), yet its name is Mouse 4, so button names count from one.
        assertEquals("Mouse 4", KeyCodes.name(-97));
        assertEquals("V", KeyCodes.name(86));
        assertEquals("None", KeyCodes.name(-1));
        assertFalse(KeyCodes.isMouse(-1));
        // Unbound and unknown codes map to "none" on each side.
        assertEquals(-1, KeyCodes.fromLwjgl2(Keyboard.KEY_NONE));
        assertEquals(-1, KeyCodes.fromLwjgl2(-1));
        // Toward LWJGL 2 "none" is 0 (Keyboard.KEY_NONE), the other way it is -1. 9999 has no
        // entry and also gives 0.
        assertEquals(0, KeyCodes.toLwjgl2(-1));
        assertEquals(0, KeyCodes.toLwjgl2(9999));
    }

    @Test
    public void settingsHoldBoundsStepAndJson() {
        NumberSetting width = new NumberSetting("Width", 2.0, 1.0, 6.0, 0.5);
        // With a 0.5 step, 2.3 snaps to the nearest step, 2.5. Values outside 1.0 to 6.0 clamp to
        // the nearer bound.
        width.set(2.3);
        assertEquals(2.5, width.get(), 0.0);
        width.set(9.0);
        assertEquals(6.0, width.get(), 0.0);
        width.set(-3.0);
        assertEquals(1.0, width.get(), 0.0);
        // After NaN the value is 1.0, inside the range.
        width.set(Double.NaN);
        assertEquals(1.0, width.get(), 0.0);
        NumberSetting fine = new NumberSetting("Scale", 1.0, 0.5, 2.0, 0.1);
        // 0.7000001 snaps to 0.7 and is written as exactly "0.7", with no floating-point tail.
        fine.set(0.7000001);
        assertEquals("0.7", fine.toJson().toString());
        // Loaded values are snapped too: 1.94 becomes 1.9 with step 0.1, and 4.2 becomes 4.0 with
        // step 0.5.
        fine.fromJson(new JsonPrimitive(1.94));
        assertEquals(1.9, fine.get(), 0.0);
        width.fromJson(new JsonPrimitive(4.2));
        assertEquals(4.0, width.get(), 0.0);
        // A string that is not a number leaves the value at 4.0 and throws nothing.
        width.fromJson(new JsonPrimitive("wide"));
        assertEquals(4.0, width.get(), 0.0);

        BooleanSetting flag = new BooleanSetting("Flag", true);
        flag.fromJson(new JsonPrimitive(false));
        assertFalse(flag.get());
        // After a numeric primitive the flag is still false.
        flag.fromJson(new JsonPrimitive(3));
        assertFalse(flag.get());

        ColorSetting colour = new ColorSetting("Colour", 0x80FF0000);
        colour.set(0xFF00FF00);
        // The colour round-trips through its own JSON with the alpha byte kept.
        colour.fromJson(colour.toJson());
        assertEquals(0xFF00FF00, colour.get());

        KeySetting key = new KeySetting("Key", -1);
        // Key settings read negative mouse codes such as -97 from JSON.
        key.fromJson(new JsonPrimitive(-97));
        assertEquals(-97, key.get());

        ModeSetting mode = new ModeSetting("Mode", "A", "A", "B");
        // C is not one of the fixed modes A and B, so A stays selected. The listed mode B is taken
        // from JSON.
        mode.set("C");
        assertTrue(mode.is("A"));
        mode.fromJson(new JsonPrimitive("B"));
        assertTrue(mode.is("B"));
        // A live list keeps a saved device that is not plugged in now.
        ModeSetting device = new ModeSetting("Device", "Default", () -> Arrays.asList("Default"));
        // USB Mic is absent from the supplied list yet is kept, unlike C for the fixed list above.
        device.fromJson(new JsonPrimitive("USB Mic"));
        assertEquals("USB Mic", device.get());

        TextSetting text = new TextSetting("Text", "hi", 4, "hint");
        // The limit 4 cuts longer text to its first four characters, and null becomes the empty
        // string.
        text.set("abcdef");
        assertEquals("abcd", text.get());
        text.set(null);
        assertEquals("", text.get());
    }

    /** A HUD module 40 x 20 that draws nothing. */
    private static final class Box extends HudModule {
        Box() {
            super("Box", "test", 0.5F, 0.5F);
        }

        @Override
        public int getWidth() {
            return 40;
        }

        @Override
        public int getHeight() {
            return 20;
        }

        @Override
        public void render(float partialTicks) {
        }
    }

    @Test
    public void hudPlacesAreFractionsOfTheScreenKeptOnIt() {
        Box box = new Box();
        box.setRelativePosition(0.25F, 0.5F);
        // Position is fraction times screen size: 0.25 * 400 = 100, 0.5 * 240 = 120, and 0.25 *
        // 200 = 50 on a narrower screen.
        assertEquals(100, box.getX(400));
        assertEquals(120, box.getY(240));
        assertEquals(50, box.getX(200));
        // Near the right and bottom edges the module stays whole on the screen.
        box.setRelativePosition(0.95F, 0.99F);
        // 0.95 * 400 = 380 would push the 40-wide box past the edge, so x is held at 400 - 40 =
        // 360. y is held at 240 - 20 = 220 rather than about 237.
        assertEquals(360, box.getX(400));
        assertEquals(220, box.getY(240));
        // Out-of-range fractions are clamped to 0 and 1 when stored, as the getters show.
        box.setRelativePosition(-1.0F, 2.0F);
        assertEquals(0.0F, box.getRelativeX(), 0.0F);
        assertEquals(1.0F, box.getRelativeY(), 0.0F);
        // On a screen 30 wide, narrower than the box, x is 0 and not the negative 30 - 40.
        assertEquals(0, box.getX(30));
    }
}
