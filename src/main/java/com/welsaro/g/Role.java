package com.welsaro.g;

import com.google.gson.JsonObject;

/** A player's Welsaro role: its id ("owner", "admin", ...) and the badge variant it shows. */
public final class Role {

    public static final Role DEFAULT = new Role("default", "default");

    private final String id;
    private final String badge;

    Role(String id, String badge) {
        this.id = id;
        this.badge = badge;
    }

    /** Reads {id, badge}; a missing id is the default role and a missing badge is the id. */
    public static Role fromJson(JsonObject json) {
        String id = JsonUtil.string(json, "id", "default");
        // The badge falls back to the resolved id, so {"id":"admin"} gets the badge "admin".
        return new Role(id, JsonUtil.string(json, "badge", id));
    }

    public boolean isDefault() {
        // Compares the id only. A role with badge "default" and any other id is not default.
        return "default".equals(id);
    }

    public String getId() {
        return id;
    }

    public String getBadge() {
        return badge;
    }
}
