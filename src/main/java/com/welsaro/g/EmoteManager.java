package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds every loaded emote by id and which of them are currently playing in the world, keyed
 * by player UUID. Active emotes and limb bends live in concurrent maps.
 */
public final class EmoteManager {

    /** All loaded emotes by id; includes those hidden by {@link #setDisabled(Set)}. */
    private final Map<String, Emote> emotes = new LinkedHashMap<>();
    /** Disabled ids; hidden from {@link #get}/{@link #getEmotes}, still in {@link #emotes}. */
    private Set<String> disabled = Collections.emptySet();
    /** Active emotes keyed by player UUID. Cleared on world change; players no longer in the world are reaped every 20 ticks. */
    private final Map<UUID, ActiveEmote> active = new ConcurrentHashMap<>();

    /** Number of slots on the emote wheel. */
    public static final int WHEEL_SLOTS = 8;
    /** Ids the local player owns. */
    private Set<String> owned = Collections.emptySet();
    /** Wheel binding (slot index -> emote id). */
    private final String[] wheel = new String[WHEEL_SLOTS];
    /**
     * Arm/leg bend axes keyed by player and indexed right-arm, left-arm, right-leg, left-leg.
     * An entry exists only for players whose current emote bent something.
     */
    private final Map<UUID, float[][]> bends = new ConcurrentHashMap<>();
    /** The perspective found before the auto-swap to third person, restored when the local emote stops (-1 when not swapped). */
    private int previousPerspective = -1;
    /** Tick counter driving the periodic reap of departed players. */
    private int ticks;

    /** Replaces the loaded set, reusing any {@link Emote} whose source is unchanged. */
    public void setEmotes(List<Emote> loaded) {
        // Builds the new map before touching the old one so lookups of unchanged emotes below
        // still see the previous instances.
        Map<String, Emote> next = new LinkedHashMap<>();
        for (Emote fresh : loaded) {
            Emote existing = emotes.get(fresh.getId());
            // Reuse keeps the existing object identity, so ActiveEmote instances already holding
            // it are unaffected by an unchanged reload.
            boolean reuse = existing instanceof SourcedEmote && fresh instanceof SourcedEmote
                    && ((SourcedEmote) existing).sameSource((SourcedEmote) fresh);
            next.put(fresh.getId(), reuse ? existing : fresh);
        }
        // Cleared and refilled in place because the field is final; insertion order of the loaded
        // list becomes the load order.
        emotes.clear();
        emotes.putAll(next);
    }

    /** Replaces the owned set and reloads the whole wheel. */
    public void setOwned(Collection<String> ids, List<String> wheelIds) {
        // Copied so later changes to the caller's collection do not alter ownership.
        owned = new HashSet<>(ids);
        for (int i = 0; i < WHEEL_SLOTS; i++) {
            // A short or null wheel list leaves the remaining slots empty; ids beyond WHEEL_SLOTS
            // are ignored.
            wheel[i] = wheelIds != null && i < wheelIds.size() ? wheelIds.get(i) : null;
        }
    }

    /** True when the local player owns {@code emote}. */
    public boolean isOwned(Emote emote) {
        return emote != null && owned.contains(emote.getId());
    }

    /** The usable emotes the local player owns, in load order. */
    public List<Emote> getOwnedEmotes() {
        List<Emote> result = new ArrayList<>();
        for (Emote emote : getEmotes()) {
            if (owned.contains(emote.getId())) {
                result.add(emote);
            }
        }
        return result;
    }

    /** The owned emote bound to {@code slot}, or null when the slot is empty, unowned, or unloaded. */
    public Emote getSlot(int slot) {
        // Out-of-range slots read as empty instead of throwing.
        String id = slot >= 0 && slot < WHEEL_SLOTS ? wheel[slot] : null;
        Emote emote = get(id);
        // A disabled id already comes back null from get, so a bound but disabled emote also reads
        // as empty.
        return emote != null && owned.contains(id) ? emote : null;
    }

    /** The wheel slot {@code emote} occupies, or -1. */
    public int slotOf(Emote emote) {
        for (int i = 0; i < WHEEL_SLOTS; i++) {
            if (emote != null && emote.getId().equals(wheel[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rebinds {@code slot} to {@code emote} (or empties it for null) and sends the whole wheel
     * to the server.
     */
    public void setSlot(int slot, Emote emote) {
        if (slot < 0 || slot >= WHEEL_SLOTS) {
            return;
        }
        // Keep a single slot per emote: clear any slot it was bound to before.
        for (int i = 0; i < WHEEL_SLOTS; i++) {
            // Without this, moving an emote to a new slot would leave it bound twice.
            if (emote != null && emote.getId().equals(wheel[i])) {
                wheel[i] = null;
            }
        }
        wheel[slot] = emote == null ? null : emote.getId();
        // The server receives all WHEEL_SLOTS entries, with JSON null for empty slots, so
        // positions stay aligned with slot indexes.
        JsonArray array = new JsonArray();
        for (String id : wheel) {
            array.add(id == null ? JsonNull.INSTANCE : new JsonPrimitive(id));
        }
        JsonObject body = new JsonObject();
        body.add("slots", array);
        Welsaro.INSTANCE.getSocketManager().send("emote_wheel", body);
    }

    /**
     * Plays {@code emote} on the local player and tells the server, switching to third person
     * when that module option is set. Does nothing outside a world, for a disabled emote, or
     * for an unowned emote while authenticated.
     */
    public void playLocal(Emote emote) {
        UUID playerId = PlayerIdentity.self();
        boolean regulated = Welsaro.INSTANCE.getSocketManager().isAuthenticated();
        // The emote must be non-null here; emote.getId() is read before any null check.
        if (playerId == null || !game().inWorld() || disabled.contains(emote.getId())) {
            return;
        }
        // Once authenticated, only owned emotes may be played.
        if (regulated && !isOwned(emote)) {
            return;
        }
        play(playerId, emote);
        Welsaro.INSTANCE.getSocketManager().send(new EmotePacket(emote.getId()));

        EmotesModule module = Welsaro.INSTANCE.getModuleManager().get(EmotesModule.class);
        // Only the first swap records the perspective, so replaying while already swapped keeps
        // the original view to restore.
        if (module != null && module.emoteThirdPerson() && previousPerspective == -1) {
            previousPerspective = game().perspective();
            // Perspective 2 is the value this code uses for third person.
            game().setPerspective(2);
        }
    }

    /**
     * Stops the local player's emote locally and on the server, and restores perspective if the
     * auto-swap had changed it.
     */
    public void stopLocal() {
        UUID playerId = PlayerIdentity.self();
        // The stop packet is sent only when an emote was actually active, but the camera is
        // restored either way.
        if (playerId != null && active.remove(playerId) != null) {
            Welsaro.INSTANCE.getSocketManager().send(new EmotePacket(null));
        }
        restorePerspective();
    }

    /** Starts (or replaces) {@code player}'s emote. */
    public void play(UUID player, Emote emote) {
        active.put(player, new ActiveEmote(emote));
    }

    /** Stops {@code player}'s emote. */
    public void stop(UUID player) {
        active.remove(player);
    }

    /** True when {@code player}'s emote is still playing. */
    public boolean isEmoting(UUID player) {
        ActiveEmote playing = active.get(player);
        return playing != null && !playing.isFinished();
    }

    /**
     * Drives {@code player}'s emote pose and records the arm/leg bends it used; returns true
     * when a pose was applied (the bends are read from {@link #getBend}).
     */
    public boolean applyEmote(UUID player, ModelPose model) {
        boolean posed = pose(player, model);
        float[][] axes = null;
        if (posed) {
            ModelPose.Part[] parts = {model.rightArmBend, model.leftArmBend, model.rightLegBend, model.leftLegBend};
            for (int i = 0; i < parts.length; i++) {
                // Only limbs the emote marked used get an axis; other entries of axes stay null.
                if (parts[i].used) {
                    if (axes == null) {
                        // Allocated lazily so that an emote bending nothing leaves no bends entry,
                        // which hasBends relies on.
                        axes = new float[4][];
                    }
                    axes[i] = new float[] {parts[i].x, parts[i].y, parts[i].z};
                }
            }
        }
        if (axes != null) {
            bends.put(player, axes);
        } else if (player != null && !bends.isEmpty()) {
            bends.remove(player);
        }
        return posed;
    }

    /** True when {@code player}'s current emote bends any limb. */
    public boolean hasBends(UUID player) {
        return player != null && bends.containsKey(player);
    }

    /**
     * The bend axis (right-arm/left-arm/right-leg/left-leg) {@code player}'s current emote
     * applied to {@code limb}, or null when there is none.
     */
    public float[] getBend(UUID player, int limb) {
        float[][] axes = player == null ? null : bends.get(player);
        // limb must be 0 to 3; any other index throws.
        return axes == null ? null : axes[limb];
    }

    private boolean pose(UUID player, ModelPose model) {
        // Cheap early exit for every rendered player when nobody is emoting.
        if (player == null || active.isEmpty()) {
            return false;
        }
        EmotesModule module = Welsaro.INSTANCE.getModuleManager().get(EmotesModule.class);
        if (module == null || !module.isEnabled() || !module.showEmotes()) {
            return false;
        }
        ActiveEmote playing = active.get(player);
        // A finished emote stops posing even before onTick removes it.
        if (playing == null || playing.isFinished()) {
            return false;
        }
        playing.getEmote().animate(model, playing.getTime());
        return true;
    }

    @Subscribe
    public void onTick(TickEvent event) {
        // Drop anything that has played out, then reap players that left the world.
        Iterator<ActiveEmote> expired = active.values().iterator();
        while (expired.hasNext()) {
            if (expired.next().isFinished()) {
                expired.remove();
            }
        }
        UUID self = PlayerIdentity.self();
        // With 20 ticks per reap, a departed player's entry can linger up to 19 ticks.
        if (++ticks % 20 == 0 && !active.isEmpty()) {
            List<UUID> present = game().worldPlayers();
            // The local player is kept even if absent from the world list.
            active.keySet().removeIf(uuid -> !uuid.equals(self) && !present.contains(uuid));
        }

        // Movement input stops the local player's emote.
        PlayerSnapshot local = game().player();
        if (self != null && local != null) {
            // Finished local emotes were removed above, so this branch also restores the camera
            // when an emote simply ran out.
            if (active.containsKey(self)) {
                if (local.hasMovementInput()) {
                    stopLocal();
                }
            } else {
                // The emote has ended: restore the camera.
                restorePerspective();
            }
        }
    }

    @Subscribe
    public void onWorldChange(WorldChangeEvent event) {
        // Drop all active emotes, the bend table and the camera swap.
        active.clear();
        bends.clear();
        restorePerspective();
    }

    /** Returns the local perspective to whatever it was before the third-person auto-swap. */
    private void restorePerspective() {
        if (previousPerspective != -1) {
            game().setPerspective(previousPerspective);
            previousPerspective = -1;
        }
    }

    /** The platform facade. */
    private static Platform game() {
        return Welsaro.platform();
    }

    /** Replaces the disabled set; takes effect immediately for lookups. */
    public void setDisabled(Set<String> ids) {
        // The set is stored as given, not copied; later changes by the caller take effect here
        // too.
        disabled = ids;
    }

    /** The usable emote with the given id (null when unknown or disabled). */
    public Emote get(String id) {
        // A null id yields null rather than reaching the map.
        return id != null && !disabled.contains(id) ? emotes.get(id) : null;
    }

    /** The usable emotes, in load order. */
    public List<Emote> getEmotes() {
        List<Emote> result = new ArrayList<>();
        for (Emote emote : emotes.values()) {
            if (!disabled.contains(emote.getId())) {
                result.add(emote);
            }
        }
        return result;
    }

}
