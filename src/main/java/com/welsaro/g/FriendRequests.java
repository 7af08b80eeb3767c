package com.welsaro.g;

import com.google.gson.JsonObject;

import java.util.UUID;

/** The friend-list requests: send one by name, and accept, deny or remove by UUID. */
public final class FriendRequests {

    private FriendRequests() {
    }

    /**
     * These only build packets; sending them is up to the caller.
     */
    public static Packet request(String name) {
        return new Request(name);
    }

    public static Packet accept(UUID uuid) {
        return new Accept(uuid);
    }

    public static Packet deny(UUID uuid) {
        return new Deny(uuid);
    }

    /** Removes a friend, or takes back a request we sent. */
    public static Packet remove(UUID uuid) {
        return new Remove(uuid);
    }

    static final class Request extends Packet {
        private final String name;

        Request(String name) {
            this.name = name;
        }

        @Override
        public void write(JsonObject data) {
            data.addProperty("name", name);
        }
    }

    /** The three requests about one player; each class is registered under its own type. */
    abstract static class ByUuid extends Packet {
        private final UUID uuid;

        ByUuid(UUID uuid) {
            this.uuid = uuid;
        }

        @Override
        public void write(JsonObject data) {
            putUuid(data, "uuid", uuid);
        }
    }

    /**
     * Accept, Deny and Remove write identical data; only the class tells them apart.
     */
    static final class Accept extends ByUuid {
        Accept(UUID uuid) {
            super(uuid);
        }
    }

    static final class Deny extends ByUuid {
        Deny(UUID uuid) {
            super(uuid);
        }
    }

    static final class Remove extends ByUuid {
        Remove(UUID uuid) {
            super(uuid);
        }
    }
}
