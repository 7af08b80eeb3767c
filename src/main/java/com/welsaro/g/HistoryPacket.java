/*
 * Turns a server JSON page of one conversation into a friend id, its messages and a more flag,
 * then hands them to the social manager only if the friend id was read.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** One page of a conversation, oldest first, and whether older messages remain. */
public final class HistoryPacket extends Packet {

    private UUID friend;
    private final List<Message> messages = new ArrayList<>();
    private boolean more;

    @Override
    public void read(JsonObject data) {
        friend = getUuid(data, "friend");
        more = getBoolean(data, "more", false);
        // A missing or non-array messages field leaves the list empty instead of failing, and each
        // array element must be a JSON object.
        if (data.has("messages") && data.get("messages").isJsonArray()) {
            for (JsonElement element : data.getAsJsonArray("messages")) {
                messages.add(MessagePacket.readMessage(element.getAsJsonObject()));
            }
        }
    }

    @Override
    public void handle(SocketManager socket) {
        if (friend != null) {
            Welsaro.INSTANCE.getSocialManager().onHistory(friend, messages, more);
        }
    }
}
