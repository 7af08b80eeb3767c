/*
 * Saves module state and equipped cosmetics to one JSON file and restores them. load reads the
 * file, or writes the current values out when no file exists, and it converts key codes when the
 * file lacks the "keyCodes" marker. save rebuilds the whole document from live state, then asks
 * the profile manager to save its active profile. saveModules and applyModules use the same
 * per-module JSON shape, so a modules block can be exported and imported on its own, optionally
 * leaving out modules flagged as client features.
 */
package com.welsaro.g;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ConfigStore {
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final File file;

    public ConfigStore(File file) {
        this.file = file;
    }

    public void load() {
        if (!this.file.exists()) {
            Welsaro.LOGGER.info("No config found, using defaults");
            save();
            return;
        }

        // A parse or type error stops loading and is only logged; modules applied before it keep
        // their loaded values, and the rest keep what they had.
        try (Reader reader = new InputStreamReader(new FileInputStream(this.file), StandardCharsets.UTF_8)) {
            JsonObject root = new JsonParser().parse(reader).getAsJsonObject();
            // configs without "keyCodes" still hold LWJGL 2 key codes
            boolean legacyKeys = !root.has("keyCodes");
            loadModules(object(root, "modules"), legacyKeys);
            loadCosmetics(object(root, "cosmetics"));
            Welsaro.LOGGER.info("Loaded config from {}", this.file.getName());
        } catch (Exception ex) {
            Welsaro.LOGGER.error("Failed to load config, using defaults", ex);
        }
    }

    /**
     * Used for imported blocks, so there is no key-code migration and modules missing from the
     * block keep their state. Errors from malformed entries reach the caller, since only load
     * catches them.
     */
    public void applyModules(JsonObject modules, boolean skipClientFeatures) {
        for (Module module : Welsaro.INSTANCE.getModuleManager().getModules()) {
            if (skipClientFeatures && module.isClientFeature()) {
                continue;
            }
            if (!modules.has(module.getName())) {
                continue;
            }
            applyModule(module, modules.getAsJsonObject(module.getName()), false);
        }
    }

    private void loadModules(JsonObject modules, boolean legacyKeys) {
        for (Module module : Welsaro.INSTANCE.getModuleManager().getModules()) {
            if (!modules.has(module.getName())) {
                continue;
            }
            applyModule(module, modules.getAsJsonObject(module.getName()), legacyKeys);
        }
    }

    /**
     * Restores one module: each named setting present in the JSON, then the HUD position, then the
     * enabled flag, so enabling happens with the loaded settings already in place. Settings
     * missing from the JSON keep their current value.
     */
    private void applyModule(Module module, JsonObject object, boolean migrateLegacyKeys) {
        JsonObject settings = object(object, "settings");
        for (Setting setting : module.getSettings()) {
            if (!settings.has(setting.getName())) {
                continue;
            }
            setting.fromJson(settings.get(setting.getName()));
            if (migrateLegacyKeys && setting instanceof KeySetting) {
                KeySetting keySetting = (KeySetting) setting;
                // The value was read in the old numbering and is replaced by its current
                // equivalent.
                keySetting.set(KeyCodes.fromLwjgl2(keySetting.get()));
            }
        }
        if (module instanceof HudModule && object.has("hud")) {
            JsonObject hud = object.getAsJsonObject("hud");
            ((HudModule) module).setRelativePosition(hud.get("x").getAsFloat(), hud.get("y").getAsFloat());
        }
        if (object.has("enabled")) {
            module.setEnabled(object.get("enabled").getAsBoolean());
        }
    }

    /**
     * Equipped cosmetic ids are keyed by the local player's UUID, so nothing is restored while
     * that identity is unavailable.
     */
    private void loadCosmetics(JsonObject cosmetics) {
        UUID self = PlayerIdentity.self();
        if (self == null || !cosmetics.has("equipped")) {
            return;
        }
        List<String> equipped = new ArrayList<>();
        for (JsonElement element : cosmetics.getAsJsonArray("equipped")) {
            equipped.add(element.getAsString());
        }
        Welsaro.INSTANCE.getCosmeticManager().setEquipped(self, equipped);
    }

    public void save() {
        JsonObject root = new JsonObject();
        // Written on every save, so a file that has been saved once is never migrated again on the
        // next load.
        root.addProperty("keyCodes", "glfw");
        // All modules are saved here, client features included.
        root.add("modules", saveModules(false));

        JsonObject cosmetics = new JsonObject();
        JsonArray equipped = new JsonArray();
        CosmeticManager manager = Welsaro.INSTANCE.getCosmeticManager();
        CosmeticSet profile = manager == null ? null : manager.getSelf();
        if (profile != null) {
            for (String id : profile.getIds()) {
                equipped.add(new JsonPrimitive(id));
            }
        }
        cosmetics.add("equipped", equipped);
        root.add("cosmetics", cosmetics);

        File parent = this.file.getParentFile();
        // A failed mkdirs is only warned about; the write below then fails and is logged, and the
        // profile save still runs.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Welsaro.LOGGER.warn("Could not create config directory");
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(this.file), StandardCharsets.UTF_8)) {
            this.gson.toJson(root, writer);
        } catch (Exception ex) {
            Welsaro.LOGGER.error("Failed to save config", ex);
        }

        ProfileManager profiles = Welsaro.INSTANCE.getProfileManager();
        if (profiles != null) {
            profiles.saveActive();
        }
    }

    /**
     * Builds {moduleName: {enabled, settings: {settingName: value}, hud: {x, y}}}, with hud only
     * for HUD modules; a later module with a duplicate name replaces the earlier entry.
     */
    public JsonObject saveModules(boolean excludeClientFeatures) {
        JsonObject modules = new JsonObject();
        for (Module module : Welsaro.INSTANCE.getModuleManager().getModules()) {
            if (excludeClientFeatures && module.isClientFeature()) {
                continue;
            }
            JsonObject object = new JsonObject();
            object.addProperty("enabled", module.isEnabled());
            JsonObject settings = new JsonObject();
            for (Setting setting : module.getSettings()) {
                settings.add(setting.getName(), setting.toJson());
            }
            object.add("settings", settings);
            if (module instanceof HudModule) {
                JsonObject hud = new JsonObject();
                hud.addProperty("x", ((HudModule) module).getRelativeX());
                hud.addProperty("y", ((HudModule) module).getRelativeY());
                object.add("hud", hud);
            }
            modules.add(module.getName(), object);
        }
        return modules;
    }

    /**
     * Returns the named child when it is a JSON object, otherwise a new empty object, so callers
     * can look up keys without null checks; nothing added to that empty object reaches parent.
     */
    private static JsonObject object(JsonObject parent, String name) {
        return parent.has(name) && parent.get(name).isJsonObject() ? parent.getAsJsonObject(name) : new JsonObject();
    }
}
