package com.welsaro.g;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The voice party. Its members, ourselves included, come from the backend's {@code party}
 * packet (the backend's console forms parties); an empty list means we are in no party.
 */
public final class Party {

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
}
