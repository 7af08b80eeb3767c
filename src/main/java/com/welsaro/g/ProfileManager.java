/*
 * Keeps named snapshots of the module settings as JSON files in a profiles folder, and stores the
 * active profile's name in active.txt. Every step that leaves a profile (switchTo, create, delete
 * through switchTo) first saves the live settings into it, so unsaved changes stay with the
 * profile they were made in. Names pass through clean, and new ones also through uniqueName. Both
 * keep them to letters, digits, space, underscore and hyphen, and 24 characters, so each name maps
 * directly to a file. Profiles can also be shared as a text code: a prefix followed by Base64 of
 * gzipped JSON.
 */
package com.welsaro.g;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Named module-setting profiles stored as JSON files in the profiles folder. */
public final class ProfileManager {

    public static final String DEFAULT = "Default";
    private static final int MAX_NAME = 24;
    private static final String CODE_PREFIX = "WELSARO1:";

    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final File dir;
    private final File activeFile;
    /**
     * This is the profile whose settings are live. It may not have a file yet, and list() shows it
     * anyway.
     */
    private String active;

    public ProfileManager(File gameDirectory) {
        this.dir = new File(gameDirectory, "profiles");
        this.activeFile = new File(dir, "active.txt");
        this.active = readActive();
    }

    public String getActive() {
        return active;
    }

    public List<String> list() {
        List<String> names = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, which leaves the list
        // empty.
        File[] files = dir.listFiles((folder, n) -> n.endsWith(".json"));
        if (files != null)
            for (File f : files) {
                String name = f.getName();
                // Strips the five characters of ".json".
                names.add(name.substring(0, name.length() - 5));
            }
        if (!containsIgnoreCase(names, active))
            names.add(active);
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        // List.remove uses exact equality, so only a profile named exactly Default is moved to the
        // front.
        if (names.remove(DEFAULT)) names.add(0, DEFAULT);
        return names;
    }

    public void saveActive() {
        write(active, snapshot(active));
    }

    public void switchTo(String name) {
        // Asking for the current profile in any letter case does nothing. An unreadable target
        // returns before anything is saved or changed.
        if (name.equalsIgnoreCase(active)) return;
        JsonObject data = read(name);
        if (data == null) return;
        // Saving must come before applyModules. In the other order the incoming settings would be
        // written into the old profile's file.
        saveActive();
        Welsaro.INSTANCE.getConfigManager().applyModules(object(data, "modules"), true);
        active = name;
        writeActive();
        Welsaro.INSTANCE.getConfigManager().save();
    }

    public String create(String rawName) {
        // snapshot ignores its argument, so the new profile starts as a copy of the current
        // settings under the new name.
        String name = uniqueName(clean(rawName, "Profile"));
        saveActive();
        write(name, snapshot(name));
        active = name;
        writeActive();
        return name;
    }

    public boolean delete(String name) {
        List<String> names = list();
        // At least two profiles must remain, so the last one can never be deleted.
        if (names.size() <= 1) return false;
        if (name.equalsIgnoreCase(active)) {
            // Picks the first other name in list order, which is Default when that exists.
            for (String other : names) {
                if (!other.equalsIgnoreCase(name)) {
                    switchTo(other);
                    break;
                }
            }
            // The switch leaves the profile active when the other one could not be read.
            if (name.equalsIgnoreCase(active)) return false;
        }
        // Returns false when the profile never had a file, for example an active profile that was
        // never saved.
        return file(name).delete();
    }

    public String exportCode(String name) {
        // For the active profile the live settings are saved first, so the code matches what is in
        // use.
        if (name.equalsIgnoreCase(active)) saveActive();
        JsonObject data = read(name);
        if (data == null) return null;
        // The name goes only into the in-memory copy that is exported; the file on disk is
        // unchanged.
        data.addProperty("name", name);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(data.toString().getBytes(StandardCharsets.UTF_8));
            }
            return CODE_PREFIX + Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    public String importCode(String code) {
        if (code == null) return null;
        int start = code.indexOf(CODE_PREFIX);
        if (start < 0) return null;
        // Text before the prefix is ignored, and the payload ends at the first whitespace. So "see
        // WELSARO1:abc= thanks" decodes "abc=".
        String payload = code.substring(start + CODE_PREFIX.length()).trim().split("\\s+")[0];
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(payload)))) {
            ByteArrayOutputStream json = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = gzip.read(chunk)) > 0) {
                json.write(chunk, 0, read);
                // The 512 KiB cap is checked after each 4096-byte chunk. A code that inflates
                // beyond it is rejected before parsing.
                if (json.size() > 512 * 1024) return null;
            }
            JsonObject data = new JsonParser().parse(new String(json.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!data.has("modules") || !data.get("modules").isJsonObject()) return null;
            // The embedded name is cleaned and made unique, so an import never overwrites an
            // existing profile.
            String name = uniqueName(clean(data.has("name") ? data.get("name").getAsString() : null, "Imported"));
            JsonObject stored = new JsonObject();
            // Only the modules object is kept; the embedded name and any other fields are dropped.
            stored.add("modules", data.getAsJsonObject("modules"));
            write(name, stored);
            return name;
        } catch (Exception e) {
            return null;
        }
    }

    private JsonObject snapshot(String name) {
        JsonObject data = new JsonObject();
        data.add("modules", Welsaro.INSTANCE.getConfigManager().saveModules(true));
        return data;
    }

    private File file(String name) {
        // Cleaning here means a name with stray characters still maps to a legal file, and an
        // all-invalid name maps to Default.json.
        return new File(dir, clean(name, DEFAULT) + ".json");
    }

    private JsonObject read(String name) {
        File f = file(name);
        if (!f.isFile()) return null;
        try {
            return new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            Welsaro.LOGGER.warn("Could not read profile {}", f, e);
            return null;
        }
    }

    private void write(String name, JsonObject data) {
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Could not create " + dir);
            Files.write(file(name).toPath(), gson.toJson(data).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Failures are only logged, so callers such as create carry on and switch the active
            // name anyway.
            Welsaro.LOGGER.warn("Could not save profile {}", name, e);
        }
    }

    private String readActive() {
        try {
            if (!activeFile.isFile()) return DEFAULT;
            String raw = new String(Files.readAllBytes(activeFile.toPath()), StandardCharsets.UTF_8).trim();
            return raw.isEmpty() ? DEFAULT : clean(raw, DEFAULT);
        } catch (IOException e) {
            Welsaro.LOGGER.warn("Could not read {}", activeFile, e);
            return DEFAULT;
        }
    }

    private void writeActive() {
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Could not create " + dir);
            Files.write(activeFile.toPath(), active.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Welsaro.LOGGER.warn("Could not save {}", activeFile, e);
        }
    }

    public static String clean(String raw, String fallback) {
        // Example: "  My  Profile!! " loses the "!" characters, is trimmed, and has its double
        // space collapsed, giving "My Profile".
        String s = raw == null ? "" : raw.replaceAll("[^A-Za-z0-9 _-]", "").trim().replaceAll("\\s+", " ");
        // Trimming again after the cut stops a name from ending in a space.
        if (s.length() > MAX_NAME) s = s.substring(0, MAX_NAME).trim();
        return s.isEmpty() ? fallback : s;
    }

    private String uniqueName(String base) {
        List<String> names = list();
        if (!containsIgnoreCase(names, base)) return base;
        // Counts up from 2. With "PvP" and "PvP 2" present, the base "pvp" gives "pvp 3".
        for (int i = 2; ; i++) {
            // Bases over 21 characters are cut to 21, and trimmed as clean does, so "base N" stays
            // within MAX_NAME for suffixes up to 99 and names its own file.
            String candidate = base.length() > MAX_NAME - 3 ? base.substring(0, MAX_NAME - 3).trim() + " " + i : base + " " + i;
            if (!containsIgnoreCase(names, candidate)) return candidate;
        }
    }

    private static boolean containsIgnoreCase(List<String> names, String name) {
        // Locale.ROOT keeps lowercasing independent of the user's locale, so the same two names
        // always compare alike.
        for (String other : names) if (other.toLowerCase(Locale.ROOT).equals(name.toLowerCase(Locale.ROOT))) return true;
        return false;
    }

    private static JsonObject object(JsonObject parent, String name) {
        // Returns a new empty object when the key is missing or is not an object.
        return parent.has(name) && parent.get(name).isJsonObject() ? parent.getAsJsonObject(name) : new JsonObject();
    }
}
