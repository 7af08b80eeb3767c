package com.welsaro.g;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The cosmetics one player has equipped: at most one per slot.
 */
public final class CosmeticSet {
    /**
     * EnumMap iterates in CosmeticSlot declaration order, so getAll and getIds list cosmetics by
     * slot, not by the order they were equipped.
     */
    private final Map<CosmeticSlot, Cosmetic> slots = new EnumMap<>(CosmeticSlot.class);

    /** Equips {@code cosmetic}, replacing whatever held its slot. */
    void put(Cosmetic cosmetic) {
        // Keyed by the cosmetic's type, so equipping a second cosmetic of the same slot silently
        // replaces the first.
        slots.put(cosmetic.getType(), cosmetic);
    }

    void remove(CosmeticSlot slot) {
        slots.remove(slot);
    }

    void clear() {
        slots.clear();
    }

    /** The cosmetic in {@code slot}, or null. */
    Cosmetic get(CosmeticSlot slot) {
        return slots.get(slot);
    }

    public Iterable<Cosmetic> getAll() {
        // This is the map's live values view, so later put, remove or clear calls show through it.
        return slots.values();
    }

    public boolean isEquipped(Cosmetic cosmetic) {
        Cosmetic current = cosmetic == null ? null : slots.get(cosmetic.getType());
        // Matches by id rather than identity, so a different instance with the same id counts as
        // equipped; a null cosmetic is never equipped.
        return current != null && current.getId().equals(cosmetic.getId());
    }

    /** The equipped ids in slot order (saved as config {@code cosmetics.equipped}). */
    public Iterable<String> getIds() {
        List<String> ids = new ArrayList<>();
        for (Cosmetic cosmetic : slots.values()) {
            ids.add(cosmetic.getId());
        }
        return ids;
    }
}
