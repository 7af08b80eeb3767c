/*
 * Builds the lists of cosmetics and emotes bundled with the mod from an index of built-in asset
 * paths. load reads the index once and sends each matching line to addModel or addEmote. Both
 * append Gson objects to two arrays, which the accessors then hand out. A missing index yields
 * empty lists, and an entry that fails to read or parse is logged and skipped without stopping the
 * rest.
 */
package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public final class BuiltinCosmetics {

    /**
     * Only configs whose uppercased type is one of these become cosmetics; any other type is
     * dropped without a warning.
     */
    private static final String[] TYPES = {"HAT", "WINGS", "HALO"};
    private final JsonArray cosmetics = new JsonArray();
    private final JsonArray emotes = new JsonArray();

    private BuiltinCosmetics() {
    }

    public static BuiltinCosmetics load() {
        BuiltinCosmetics out = new BuiltinCosmetics();
        String index;
        try {
            index = new String(Assets.readBuiltin("builtin:index.txt"), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Welsaro.LOGGER.warn("No built-in cosmetics in this build: {}", e.toString());
            return out;
        }
        // Splits on LF or CRLF; lines that match neither pattern, blank ones included, are
        // ignored.
        for (String line : index.split("\r?\n")) {
            String entry = line.trim();
            try {
                if (entry.matches("cosmetics/[a-z0-9_]+/cosmetic\\.json")) {
                    // The folder name becomes the id, e.g. cosmetics/top_hat/cosmetic.json gives
                    // top_hat.
                    out.addModel(entry.substring("cosmetics/".length(), entry.lastIndexOf('/')));
                } else if (entry.matches("emotes/[a-z0-9_]+\\.animation\\.json")) {
                    // Strips the prefix and the suffix, so emotes/wave.animation.json gives the id
                    // wave.
                    String id = entry.substring("emotes/".length(), entry.length() - ".animation.json".length());
                    out.addEmote(id, entry);
                }
            } catch (Exception e) {
                Welsaro.LOGGER.warn("Skipping built-in {}: {}", entry, e.toString());
            }
        }
        return out;
    }

    private void addModel(String id) throws Exception {
        String base = "builtin:cosmetics/" + id + "/";
        JsonObject config = read(base + "cosmetic.json").getAsJsonObject();
        String type = config.has("type") ? config.get("type").getAsString().toUpperCase(Locale.ROOT) : "";
        if (!Arrays.asList(TYPES).contains(type)) {
            return;
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("id", id);
        entry.addProperty("name", config.has("name") ? config.get("name").getAsString() : id);
        entry.addProperty("type", type);
        // The model path is relative to the cosmetic's own folder and falls back to model.obj; the
        // whole parsed config is kept alongside it.
        entry.addProperty("model", base + (config.has("model") ? config.get("model").getAsString() : "model.obj"));
        entry.add("config", config);
        cosmetics.add(entry);
    }

    private void addEmote(String id, String path) throws Exception {
        JsonObject emote = read("builtin:" + path).getAsJsonObject();
        if (!emote.has("animations") || !emote.get("animations").isJsonObject()) {
            return;
        }
        Iterator<Map.Entry<String, JsonElement>> it
                = emote.getAsJsonObject("animations").entrySet().iterator();
        if (!it.hasNext()) {
            return;
        }
        // Only the first animation is kept; Gson keeps object members in file order, so this is
        // the first one written in the file.
        Map.Entry<String, JsonElement> first = it.next();
        JsonObject entry = new JsonObject();
        entry.addProperty("id", id);
        // The display name comes from an optional welsaro object and otherwise falls back to the
        // id.
        JsonObject welsaro = emote.has("welsaro") && emote.get("welsaro").isJsonObject()
                ? emote.getAsJsonObject("welsaro") : new JsonObject();
        entry.addProperty("name", welsaro.has("name") ? welsaro.get("name").getAsString() : id);
        entry.add("animation", first.getValue());
        emotes.add(entry);
    }

    private static JsonElement read(String url) throws Exception {
        return new JsonParser().parse(new String(Assets.readBuiltin(url), StandardCharsets.UTF_8));
    }

    /**
     * Returns the internal array itself, so changes made by callers show up here too.
     */
    public JsonArray cosmetics() {
        return cosmetics;
    }

    public JsonArray emotes() {
        return emotes;
    }
}
