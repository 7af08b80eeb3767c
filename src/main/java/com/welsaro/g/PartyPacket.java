/*
 * Reads the backend's party member list into a new list and hands it to the party manager in
 * handle, which runs on the game's main thread because isAsync is not overridden.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The members of our party; an empty list means we are in none. */
public final class PartyPacket extends Packet {

    private final List<Party.Member> members = new ArrayList<>();

    @Override
    public void read(JsonObject data) {
        // A missing or non-array members field leaves the list empty, which the handler passes on
        // as being in no party.
        if (data.has("members") && data.get("members").isJsonArray()) {
            for (JsonElement element : data.getAsJsonArray("members")) {
                JsonObject member = element.getAsJsonObject();
                members.add(new Party.Member(getUuid(member, "uuid"), getString(member, "name", "?")));
            }
        }
    }

    @Override
    public void handle(SocketManager socket) {
        Welsaro.INSTANCE.getPartyManager().setMembers(members);
    }
}
