package com.welsaro.g;

import com.google.gson.JsonObject;

import java.util.UUID;

/** Sends a direct message; the server echoes it back as a message packet. */
public final class SendMessageRequest extends Packet {

    private final UUID to;
    private final String text;

    public SendMessageRequest(UUID to, String text) {
        this.to = to;
        this.text = text;
    }

    @Override
    public void write(JsonObject data) {
        putUuid(data, "to", to);
        // The text is written as given, with no trimming or length limit applied here.
        data.addProperty("text", text);
    }
}
