package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cosmetic catalogue, what the local player owns, and who wears what. Built-in models and
 * emotes load at construction; after each authentication the backend's catalogue
 * ({@code GET /api/cosmetics}, entries like the built-in ones plus capes) is added and the
 * equipped sets of the players in the world are requested ({@code cosmetics_request}).
 */
public final class CosmeticManager {

    /** Every known cosmetic by id, in load order. */
    public static final class Registry {
        /**
         * Insertion order keeps the built-ins first, then the backend catalogue.
         */
        private final Map<String, Cosmetic> byId = new LinkedHashMap<>();

        /**
         * Scans every entry and builds a new list on each call.
         */
        public Iterable<Cosmetic> getByType(CosmeticSlot type) {
            List<Cosmetic> list = new ArrayList<>();
            for (Cosmetic cosmetic : byId.values()) {
                if (cosmetic.getType() == type) {
                    list.add(cosmetic);
                }
            }
            return list;
        }

        /** The cosmetic with this id, or null. */
        public Cosmetic get(String id) {
            return id == null ? null : byId.get(id);
        }

        /**
         * Adds a catalogue entry {id, name, type, model, config} for a model or {id, name, type:
         * "CAPE", url, animation} for a cape. An id already known keeps its cosmetic, whose failed
         * load is then tried again.
         */
        void add(JsonObject entry) {
            // A missing id, or a missing url or model below, throws; the catalogue loader catches
            // that per entry.
            String id = entry.get("id").getAsString();
            String name = entry.has("name") ? entry.get("name").getAsString() : id;
            CosmeticSlot type = CosmeticSlot.fromString(entry.has("type") ? entry.get("type").getAsString() : null);
            Cosmetic known = byId.get(id);
            // Checked before the type, so a known id retries even when the new entry's type does
            // not resolve.
            if (known != null) {
                known.retryIfFailed();
                return;
            }
            if (type == null) {
                return;
            }
            JsonElement extra = entry.get(type == CosmeticSlot.CAPE ? "animation" : "config");
            // A non-object animation or config is ignored; models then get an empty config, capes
            // null.
            JsonObject json = extra != null && extra.isJsonObject() ? extra.getAsJsonObject() : null;
            byId.put(id, type == CosmeticSlot.CAPE ? new Cape(id, name, entry.get("url").getAsString(), json)
                    : new ModelCosmetic(id, name, type, entry.get("model").getAsString(), json == null ? new JsonObject() : json));
        }
    }

    private final Registry registry = new Registry();
    private final List<Emote> emotes = new ArrayList<>();
    private final Set<String> disabled = new HashSet<>();
    /**
     * Replaced whole by setOwned, never changed in place.
     */
    private Set<String> owned = new HashSet<>();
    /** The local player's set, whatever the session's UUID. */
    private final CosmeticSet self = new CosmeticSet();
    /**
     * A concurrent map, so lookups need no lock while sets are replaced.
     */
    private final Map<UUID, CosmeticSet> others = new ConcurrentHashMap<>();
    /** Players whose sets were asked for since the last authentication. */
    private final Set<UUID> requested = new HashSet<>();
    private int ticks;

    public CosmeticManager() {
        BuiltinCosmetics builtin = BuiltinCosmetics.load();
        for (JsonElement entry : builtin.cosmetics()) {
            registry.add(entry.getAsJsonObject());
        }
        for (JsonElement element : builtin.emotes()) {
            JsonObject entry = element.getAsJsonObject();
            try {
                // A bad emote is logged and skipped; the others still load.
                emotes.add(new SourcedEmote(entry.get("id").getAsString(), entry.get("name").getAsString(),
                        entry.getAsJsonObject("animation")));
            } catch (RuntimeException e) {
                Welsaro.LOGGER.warn("Skipping emote {}: {}", entry.get("id"), e.toString());
            }
        }
    }

    public Registry getRegistry() {
        return registry;
    }

    /** Disabled emote ids; EmoteManager keeps this very set. */
    public Set<String> getDisabled() {
        return disabled;
    }

    public List<Emote> getEmotes() {
        return emotes;
    }

    /** Owned cosmetics may be equipped: only the backend's owned list counts, as for emotes. */
    public boolean isOwned(Cosmetic cosmetic) {
        return owned.contains(cosmetic.getId());
    }

    public void setOwned(List<String> ids) {
        owned = new HashSet<>(ids);
    }

    /** The local player's set (never null). */
    public CosmeticSet getSelf() {
        return self;
    }

    /** The set of the player keyed by {@code id} (see PlayerIdentity.forPlayer), or null when not known yet. */
    public CosmeticSet get(UUID id) {
        // The local player always maps to self, even before any set arrives; a null id gives null.
        return id != null && id.equals(PlayerIdentity.self()) ? self : id == null ? null : others.get(id);
    }

    /** Cosmetics are drawn for every player. */
    public boolean shouldRender(boolean self) {
        return true;
    }

    /** The cosmetic the player wears in {@code slot}, or null. */
    public Cosmetic getEquipped(UUID id, boolean isLocal, CosmeticSlot slot) {
        // isLocal picks self without comparing UUIDs.
        CosmeticSet set = isLocal ? self : get(id);
        return set == null ? null : set.get(slot);
    }

    /** Equips an owned cosmetic on the local player (replacing its slot) or takes it off, and tells the server. */
    public void toggle(Cosmetic cosmetic) {
        // Unowned cosmetics do nothing, and nothing is sent.
        if (cosmetic == null || !isOwned(cosmetic)) {
            return;
        }
        if (self.isEquipped(cosmetic)) {
            self.remove(cosmetic.getType());
        } else {
            self.put(cosmetic);
        }
        // The whole equipped list is sent, not just the change.
        JsonArray ids = new JsonArray();
        for (String id : self.getIds()) {
            ids.add(new JsonPrimitive(id));
        }
        JsonObject body = new JsonObject();
        body.add("equipped", ids);
        Welsaro.INSTANCE.getSocketManager().send("cosmetic_equip", body);
    }

    /** Replaces a player's equipped set; the local player keeps only cosmetics it owns. */
    public void setEquipped(UUID id, List<String> ids) {
        // The id must not be null.
        boolean local = id.equals(PlayerIdentity.self());
        // The local set is cleared and refilled in place, since getSelf hands out this object;
        // others get a fresh set put in whole.
        CosmeticSet set = local ? self : new CosmeticSet();
        set.clear();
        for (String cosmetic : ids) {
            Cosmetic known = registry.get(cosmetic);
            // Unknown ids are skipped; once the catalogue loads, sets are requested again to pick
            // them up.
            if (known != null && (!local || isOwned(known))) {
                set.put(known);
            }
        }
        if (!local) {
            others.put(id, set);
        }
    }

    /** After authentication: loads the backend's catalogue and asks again for everyone's sets. */
    public void invalidateRequests() {
        // Cleared first, so requestMissing asks for every world player again.
        requested.clear();
        requestMissing();
        // The fetch runs in the background; the registry is changed only on the main thread.
        Assets.background(() -> {
            try {
                Http.Response response = Http.getJson(BuildConfig.httpBase() + "/api/cosmetics", null);
                // A failed status or a body without cosmetics is logged and changes nothing.
                if (!response.ok() || !response.body.has("cosmetics")) {
                    throw new IllegalStateException("HTTP " + response.status);
                }
                JsonArray entries = response.body.getAsJsonArray("cosmetics");
                Welsaro.platform().runOnMainThread(() -> {
                    for (JsonElement entry : entries) {
                        try {
                            registry.add(entry.getAsJsonObject());
                        } catch (RuntimeException e) {
                            Welsaro.LOGGER.warn("Skipping cosmetic {}: {}", entry, e.toString());
                        }
                    }
                    // Sets received before the catalogue lacked its cosmetics: ask for them again,
                    // the local player's too.
                    requested.clear();
                    UUID me = PlayerIdentity.self();
                    if (me != null) {
                        request(Collections.singletonList(me));
                    }
                });
            } catch (Exception e) {
                Welsaro.LOGGER.warn("Could not load the cosmetics catalogue: {}", e.toString());
            }
        });
    }

    @Subscribe
    public void onTick(TickEvent event) {
        // Every 20 ticks, once a second at the game's usual 20 ticks per second.
        if (++ticks % 20 == 0) {
            requestMissing();
        }
    }

    /** Asks the server for the sets of world players not asked for yet. */
    private void requestMissing() {
        Platform game = Welsaro.platform();
        // While offline or out of a world nothing is marked as requested, so those players are
        // asked for later.
        if (!Welsaro.INSTANCE.getSocketManager().isAuthenticated() || !game.inWorld()) {
            return;
        }
        UUID me = PlayerIdentity.self();
        List<UUID> missing = new ArrayList<>();
        for (UUID id : game.worldPlayers()) {
            // add() is false for players already asked; the local player is never asked here.
            if (!id.equals(me) && requested.add(id)) {
                missing.add(id);
            }
        }
        request(missing);
    }

    /** Sends {@code cosmetics_request} {uuids[]}; the server answers with a cosmetics packet per player. */
    private void request(List<UUID> ids) {
        // Empty requests are never sent.
        if (ids.isEmpty()) {
            return;
        }
        JsonArray uuids = new JsonArray();
        for (UUID id : ids) {
            uuids.add(new JsonPrimitive(id.toString()));
        }
        JsonObject body = new JsonObject();
        body.add("uuids", uuids);
        Welsaro.INSTANCE.getSocketManager().send("cosmetics_request", body);
    }
}
