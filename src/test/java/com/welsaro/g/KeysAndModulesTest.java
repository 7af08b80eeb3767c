/*
 * Drives the running game to check the client's key bindings, the module lifecycle, the mod menu's
 * switches, config loading and profile codes. Key presses go through the game's own KeyBinding
 * calls followed by a posted TickEvent, and a subscriber on the client's event bus records which
 * key and mouse events the client posts from them. Game state is changed through InGame.run or
 * InGame.call, and the assertions read the results afterwards. Tests that change live modules,
 * bindings or saved files restore them in finally blocks, because every test shares one client.
 */
package com.welsaro.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lwjgl.input.Keyboard;

/** The client's keys, modules, the mod menu's switches, config.json and profiles, in the game. */
@RunWith(InGame.class)
public class KeysAndModulesTest {

    /**
     * Modules fetched from this manager are the live ones the game runs, so any change made to
     * them here is seen by the client.
     */
    private static final ModuleManager MODULES = Welsaro.INSTANCE.getModuleManager();

    /** Records the key and mouse events that MixinKeyBinding posts. */
    public static final class Presses {
        /**
         * Key codes in the order the client posted them. The test compares the whole list, so any
         * extra or missing event shows up as a mismatch.
         */
        final List<Integer> keys = new ArrayList<>();
        /**
         * A mouse key code of -100 + n arrives here as n, so a press of -97 is recorded as 3.
         */
        final List<Integer> buttons = new ArrayList<>();

        @Subscribe
        public void onKey(KeyEvent event) {
            keys.add(event.getKey());
        }

        @Subscribe
        public void onMouse(MouseEvent event) {
            buttons.add(event.getButton());
        }
    }

    /**
     * Presses a key (LWJGL 2 code, mouse buttons -100 + button) as the game's input loop does, then
     * runs the client tick that ends runTick, and returns the client screen that is open then.
     */
    private static WelsaroScreen press(int code) throws Exception {
        // The three KeyBinding calls and the tick run together in one InGame.call, and the screen
        // is read in that same call, right after the tick.
        return InGame.call(() -> {
            KeyBinding.func_74510_a(code, true);
            KeyBinding.func_74507_a(code);
            KeyBinding.func_74510_a(code, false);
            // Without this tick the press would only be counted. The screen checked next depends
            // on the client's tick handlers seeing that press.
            Welsaro.post(new TickEvent());
            return Welsaro.platform().currentScreen();
        });
    }

    private static void close() throws Exception {
        // Opening a null screen closes whatever client screen is up, so the next press starts from
        // the game view.
        InGame.run(() -> Welsaro.platform().openScreen(null));
    }

    /**
     * Looks a setting up by its exact name with a linear scan. If no setting matches, it throws an
     * AssertionError that carries the name, so a renamed setting fails the test with that name in
     * the message.
     */
    static Setting setting(Module module, String name) {
        for (Setting setting : module.getSettings()) {
            if (setting.getName().equals(name)) {
                return setting;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Reads config.json from disk rather than from memory, so callers see only what was actually
     * saved. It returns the object stored under "modules" for the given module name.
     */
    static JsonObject savedModule(String name) throws Exception {
        File config = new File(Welsaro.INSTANCE.getDirectory(), "config.json");
        String json = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        return new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("modules").getAsJsonObject(name);
    }

    /**
     * Checks that the client's keys are ordinary game bindings with the expected codes and that
     * each one opens its screen. It also checks that rebinding the menu key to a mouse button
     * works, then puts the binding back.
     */
    @Test
    public void clientKeysAreGameBindingsAndOpenTheirScreens() throws Exception {
        InGame.world();
        KeyBinding modMenu = null;
        List<String> bindings = new ArrayList<>();
        // Gathers every binding's description. modMenu ends up as the last binding described as
        // "Mod Menu", or null if there is none.
        for (KeyBinding binding : Minecraft.func_71410_x().field_71474_y.field_74324_K) {
            bindings.add(binding.func_151464_g());
            modMenu = binding.func_151464_g().equals("Mod Menu") ? binding : modMenu;
        }
        assertTrue(bindings.containsAll(Arrays.asList("Mod Menu", "Emote Wheel", "Console", "Zoom")));
        ClientKeys keys = Welsaro.INSTANCE.getKeys();
        assertEquals(344, keys.getModMenu().key());
        assertEquals(67, keys.getZoom().key());

        // Registered before any press, so the event lists below hold all six presses in order.
        Presses presses = new Presses();
        Welsaro.INSTANCE.getEventBus().register(presses);
        HudEditorHome home = MODULES.get(HudEditorHome.class);
        // An effectively final copy, which the lambdas below need in order to capture it.
        KeyBinding menuBinding = modMenu;
        try {
            // While HudEditorHome is enabled, the mod-menu key opens the HUD editor. After it is
            // disabled, the same key opens the mod menu.
            assertTrue(press(Keyboard.KEY_RSHIFT) instanceof HudEditorScreen);
            close();
            home.setEnabled(false);
            assertTrue(press(Keyboard.KEY_RSHIFT) instanceof ModMenuScreen);
            // Over an open screen the press is used up and nothing else opens.
            WelsaroScreen menu = press(Keyboard.KEY_B);
            assertTrue(menu instanceof ModMenuScreen);
            // Its Edit HUD entry opens the HUD editor on its own.
            InGame.ticks(2);
            // Clicks a fixed offset inside the menu panel, which is centred and sized min(width -
            // 24, 580) by min(height - 24, 340). For a 427 by 240 GUI the panel is 403 by 216 with
            // its corner at (12, 12), so the click lands at (32, 148).
            InGame.run(() -> menu.mouseClicked((menu.width - Math.min(menu.width - 24, 580)) / 2 + 20,
                    (menu.height - Math.min(menu.height - 24, 340)) / 2 + 136, 0));
            assertTrue(Welsaro.platform().currentScreen() instanceof HudEditorScreen);
            close();
            assertTrue(press(Keyboard.KEY_B) instanceof EmoteWheelScreen);
            close();
            // The backend lets only console users (Admin) open the console; Tester is none.
            assertNull(press(Keyboard.KEY_GRAVE));
            // Bound to mouse button 4, the mod-menu key opens the menu from that button.
            InGame.run(() -> {
                // -97 is -100 + 3, mouse button 3, which is shown as "Mouse 4". The second call
                // follows the change so that presses of -97 reach the rebound key; the finally
                // block repeats the pair for the old key.
                menuBinding.func_151462_b(-97);
                KeyBinding.func_74508_b();
            });
            assertEquals(-97, keys.getModMenu().key());
            assertEquals("Mouse 4", keys.getModMenu().keyName());
            assertTrue(press(-97) instanceof ModMenuScreen);
            // There is one key event per press: two mod-menu presses, two B presses, the grave key
            // and the mouse button. The mod-menu codes match what keys.getModMenu().key()
            // reported, 344 before the rebind and -97 after it.
            assertEquals(Arrays.asList(344, 344, 66, 66, 96, -97), presses.keys);
            // Only the last press was a mouse button, so there is exactly one mouse event, button
            // 3.
            assertEquals(Arrays.asList(3), presses.buttons);
        } finally {
            // Restores the menu key, HudEditorHome and the event bus even when an assertion above
            // failed, because later tests use the same live client.
            InGame.run(() -> {
                menuBinding.func_151462_b(Keyboard.KEY_RSHIFT);
                KeyBinding.func_74508_b();
            });
            home.setEnabled(true);
            Welsaro.INSTANCE.getEventBus().unregister(presses);
            close();
        }
    }

    /** A module outside the manager that counts its hooks and the ticks it hears. */
    public static final class Probe extends Module {
        /**
         * Grows only while the probe is subscribed, so it must stop growing once the module is
         * disabled.
         */
        int ticks;
        /**
         * The hook counters let the test tell a real state change from a repeated
         * setEnabled(false): only real changes may run a hook.
         */
        int enables;
        int disables;

        Probe() {
            // Building a module does not put it in the module manager; the test checks this at its
            // end.
            super("Probe", "Counts", Category.MISC);
        }

        @Subscribe
        public void onTick(TickEvent event) {
            ticks++;
        }

        @Override
        public void onEnable() {
            enables++;
        }

        @Override
        public void onDisable() {
            disables++;
        }
    }

    /**
     * Checks that enabling a module subscribes its handlers, that disabling it unsubscribes them,
     * and that a repeated disable runs no second hook.
     */
    @Test
    public void enablingAModuleRegistersItsHandlersAndRunsItsHooks() throws Exception {
        Probe probe = new Probe();
        InGame.run(() -> probe.setEnabled(true));
        // Waits, with a bound of 10, until the probe has heard three ticks. This proves that
        // setEnabled(true) registered its @Subscribe method.
        InGame.waitFor(() -> probe.ticks >= 3, 10);
        int heard = InGame.call(() -> {
            // Disables twice in one call. The counts asserted below require the second call to do
            // nothing, since the module is already off.
            probe.setEnabled(false);
            probe.setEnabled(false);
            // The tick count is read right after the disable, inside the same call.
            return probe.ticks;
        });
        // Four more ticks pass; an unchanged count shows that the handler was unsubscribed.
        InGame.ticks(4);
        assertEquals(heard, (int) InGame.call(() -> probe.ticks));
        assertEquals(1, probe.enables);
        assertEquals(1, probe.disables);

        // Enabling a module does not register it with the manager, so get for its class returns
        // null.
        assertNull(MODULES.get(Probe.class));
    }

    /**
     * Switches the first listed module off through its switch in the mod menu. It then checks that
     * both config.json and a fresh defaults-then-load cycle keep the module off.
     */
    @Test
    public void moduleSwitchedOffInTheModMenuIsSavedAndLoadedOff() throws Exception {
        InGame.world();
        List<Module> listed = new ArrayList<>();
        for (Module module : MODULES.getModules()) {
            // Client features are left out, so the module switched is an ordinary feature module.
            if (!module.isClientFeature()) {
                listed.add(module);
            }
        }
        // List.sort is stable, so modules in the same category keep the manager's order, and the
        // first module of the lowest category is the one chosen.
        listed.sort(Comparator.comparing(Module::getCategory));
        Module first = listed.get(0);
        // The module must start on and be on by default. Only then does finding it off after
        // applyDefaults prove that the loaded config, not the default, set it.
        assertTrue(first.getName(), first.isEnabled() && first.isDefaultEnabled());
        try {
            InGame.run(() -> Welsaro.platform().openScreen(ModMenuScreen.mods()));
            InGame.ticks(3);
            WrappedScreen menu = (WrappedScreen) Minecraft.func_71410_x().field_71462_r;
            // The switch of the top row: the list ends 10 px inside the content panel, whose right
            // edge is the menu's; the row starts under the category header.
            int w = menu.field_146294_l;
            int h = menu.field_146295_m;
            float total = Math.min(w - 24, 580);
            // For a GUI 427 px wide the panel is min(403, 580) = 403 px wide and starts at 12, so
            // x = 12 + 403 - 10 - 22 = 383.
            int x = (int) ((w - total) / 2 + total - 10 - 22);
            // Uses the same height rule as the panel: for a GUI 240 px high the top is (240 - 216)
            // / 2 = 12, so y = 12 + 40 + 14 + 16 = 82.
            int y = (int) ((h - Math.min(h - 24, 340)) / 2.0F + 40 + 14 + 16);
            InGame.run(() -> menu.func_73864_a(x, y, 0));
            assertFalse(first.isEnabled());
            // Escape closes the menu. The file is read straight afterwards, so closing the menu is
            // expected to have written config.json.
            InGame.run(() -> menu.func_73869_a('\0', Keyboard.KEY_ESCAPE));
            assertNull(Welsaro.platform().currentScreen());
            assertFalse(savedModule(first.getName()).get("enabled").getAsBoolean());
            // The next start: the defaults first, then config.json over them.
            InGame.run(() -> {
                // Defaults must come first so that the loaded file can override them; loading
                // first would let the defaults switch the module back on.
                MODULES.applyDefaults();
                Welsaro.INSTANCE.getConfigManager().load();
            });
            assertFalse(first.isEnabled());
        } finally {
            // Turns the module back on and saves, so the config.json on disk is restored for later
            // runs too.
            InGame.run(() -> {
                first.setEnabled(true);
                Welsaro.INSTANCE.getConfigManager().save();
            });
        }
    }

    /**
     * Loads hand-written files into a separate ConfigStore. A file without a keyCodes marker has
     * its keyboard codes converted, a file marked "glfw" is taken as it is, and a truncated file
     * leaves the settings untouched.
     */
    @Test
    public void configMigratesLegacyKeyCodesAndSurvivesABrokenFile() throws Exception {
        Module voice = MODULES.get(VoiceHud.class);
        KeySetting talk = (KeySetting) setting(voice, "Push to Talk Key");
        KeySetting mute = (KeySetting) setting(voice, "Mute Key");
        // A file of its own, so config.json is never overwritten; it is deleted in the finally
        // block.
        File file = new File(Welsaro.INSTANCE.getDirectory(), "core-test.json");
        ConfigStore store = new ConfigStore(file);
        // The same module fragment goes into each file, so only the keyCodes marker differs
        // between the first two loads.
        String keys = "\"Voice Chat\":{\"settings\":{\"Push to Talk Key\":47,\"Mute Key\":-98}}";
        // The settings' current values as JSON, written back in finally because the loads change
        // the live VoiceHud settings.
        JsonElement talkWas = talk.toJson(), muteWas = mute.toJson();
        try {
            // Without "keyCodes" the codes are LWJGL 2's: 47 is V (86); mouse codes stay.
            Files.write(file.toPath(), ("{\"modules\":{" + keys + "}}").getBytes(StandardCharsets.UTF_8));
            InGame.run(store::load);
            assertEquals(86, talk.get());
            // Negative codes are mouse buttons and come through unconverted.
            assertEquals(-98, mute.get());
            Files.write(file.toPath(), ("{\"keyCodes\":\"glfw\",\"modules\":{" + keys + "}}").getBytes(StandardCharsets.UTF_8));
            InGame.run(store::load);
            // With the marker, the stored 47 is kept as it is, so only the marker decides whether
            // codes are converted.
            assertEquals(47, talk.get());
            // A cut-off file is logged and changes nothing.
            Files.write(file.toPath(), "{\"modules\":{\"Voice Chat\":{\"settings\":{\"Push".getBytes(StandardCharsets.UTF_8));
            // The mute key loaded earlier is also unchanged, so a failed parse applies no partial
            // values.
            InGame.run(store::load);
            assertEquals(47, talk.get());
            assertEquals(-98, mute.get());
        } finally {
            talk.fromJson(talkWas);
            mute.fromJson(muteWas);
            file.delete();
        }
    }

    /**
     * Exports a new profile as a code, deletes the profile, imports the code and checks that the
     * module state comes back. It also checks how long duplicate names are shortened.
     */
    @Test
    public void profileExportedAsCodeAndImportedBringsTheSameModulesBack() throws Exception {
        ProfileManager profiles = Welsaro.INSTANCE.getProfileManager();
        Module trail = MODULES.get(ProjectileTrail.class);
        NumberSetting width = (NumberSetting) setting(trail, "Width");
        HudEditorHome home = MODULES.get(HudEditorHome.class);
        // The name of the active profile, switched back to in finally.
        String before = profiles.getActive();
        JsonElement widthWas = width.toJson();
        // Precondition: the trail module starts off, so seeing it on later can only come from the
        // imported profile.
        assertFalse(trail.isEnabled());
        // Twenty letters, so that the names built from it are long enough to be shortened.
        String cut = "ABCDEFGHIJKLMNOPQRST";
        // An array, so that the lambdas can store the names they get back.
        String[] names = new String[2];
        try {
            // The changes are made after create; the export and the later import show that the new
            // profile holds them.
            String code = InGame.call(() -> {
                names[0] = profiles.create("Core Test");
                trail.setEnabled(true);
                width.set(4.5);
                return profiles.exportCode(names[0]);
            });
            assertEquals("Core Test", names[0]);
            InGame.run(() -> {
                // Turned off before the switch; because it stays off afterwards, switching
                // profiles does not touch client features.
                home.setEnabled(false);
                profiles.switchTo(before);
            });
            assertFalse(trail.isEnabled());
            // The switch back restores 2.0 in place of the 4.5 set in the new profile.
            assertEquals(2.0, width.get(), 0.0);
            // Client features such as HudEditorHome belong to no profile.
            assertFalse(home.isEnabled());
            assertTrue(profiles.delete(names[0]));
            assertFalse(profiles.list().contains(names[0]));

            // Text with no code, and a code prefix followed by a bad body, both give null rather
            // than a profile.
            assertNull(profiles.importCode("no code here"));
            assertNull(profiles.importCode("WELSARO1:AAAA"));
            // The code is found inside the surrounding text. The original profile was deleted, so
            // the name comes back unchanged as "Core Test".
            names[1] = InGame.call(() -> profiles.importCode("my profile: " + code + " have fun"));
            assertEquals("Core Test", names[1]);
            InGame.run(() -> profiles.switchTo(names[1]));
            assertEquals(names[1], profiles.getActive());
            assertTrue(trail.isEnabled());
            assertEquals(4.5, width.get(), 0.0);

            // A long name is cut for its number, each copy in a file of its own.
            List<String> copies = InGame.call(() -> Arrays.asList(profiles.create(cut + " UVW"),
                    profiles.create(cut + " UVW"), profiles.create(cut + " UVW")));
            // The first copy keeps the full 24-character name. The next two replace " UVW" with a
            // number, which gives names of 22 characters.
            assertEquals(Arrays.asList(cut + " UVW", cut + " 2", cut + " 3"), copies);
            assertTrue(profiles.list().containsAll(copies));
        } finally {
            // Deletes every profile this test may have created, restores the modules and the
            // setting, and saves the config.
            InGame.run(() -> {
                profiles.switchTo(before);
                profiles.delete("Core Test");
                for (String copy : new String[] {" UVW", " 2", " 3"}) profiles.delete(cut + copy);
                home.setEnabled(true);
                trail.setEnabled(false);
                width.fromJson(widthWas);
                Welsaro.INSTANCE.getConfigManager().save();
            });
        }
    }
}
