package com.welsaro.g;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The voice party. Its members, ourselves included, come from the backend's {@code party}
 * packet; an empty list means we are in no party.
 */
public final class ex {

    public static final class Member {
        public final UUID uuid;
        public final String name;

        public Member(UUID uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }
    }

    private volatile List<Member> members = Collections.emptyList();

    /** A snapshot that the voice threads can read while the packet replaces it. */
    public List<Member> getMembers() {
        return members;
    }

    public void setMembers(List<Member> list) {
        members = Collections.unmodifiableList(new ArrayList<>(list));
    }

    /** A lost connection ends the party on our side. */
    public void onDisconnected() {
        members = Collections.emptyList();
    }

    // The backend answers each of these with a new party packet.

    public void create() {
        d.INSTANCE.getSocketManager().send("party_create", new JsonObject());
    }

    /** Joins the party of the named player. */
    public void join(String name) {
        JsonObject data = new JsonObject();
        data.addProperty("name", name);
        d.INSTANCE.getSocketManager().send("party_join", data);
    }

    public void leave() {
        d.INSTANCE.getSocketManager().send("party_leave", new JsonObject());
    }
}
