/*
 * Reads the friend list and both request lists from one incoming message into three lists, and
 * handle passes all three to the social state together.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The whole friend list with the incoming and outgoing requests. */
public final class FriendsPacket extends Packet {

    private final List<Friend> friends = new ArrayList<>();
    private final List<Friend> incoming = new ArrayList<>();
    private final List<Friend> outgoing = new ArrayList<>();

    @Override
    public void read(JsonObject data) {
        readFriends(data, "friends", friends);
        readFriends(data, "incoming", incoming);
        readFriends(data, "outgoing", outgoing);
    }

    private static void readFriends(JsonObject data, String key, List<Friend> into) {
        // A missing key or a non-array value leaves that list empty; each element inside must be a
        // JSON object, since getAsJsonObject throws otherwise.
        if (!data.has(key) || !data.get(key).isJsonArray()) {
            return;
        }
        for (JsonElement element : data.getAsJsonArray(key)) {
            // The unread count is read as a long and narrowed to int.
            JsonObject entry = element.getAsJsonObject();
            // Request entries carry only uuid and name; the rest takes its default.
            into.add(new Friend(getUuid(entry, "uuid"), getString(entry, "name", "?"),
                    getBoolean(entry, "online", false), getString(entry, "presence", null),
                    getString(entry, "server", null), (int) getLong(entry, "unread", 0L),
                    Role.fromJson(JsonUtil.object(entry, "role"))));
        }
    }

    @Override
    public void handle(SocketManager socket) {
        Welsaro.INSTANCE.getSocialManager().setFriends(friends, incoming, outgoing);
    }
}
