package com.welsaro.g;

import com.google.gson.JsonObject;

/** A console command for the backend; its answer comes back as console lines. */
public final class ConsoleCommandPacket extends Packet {

    private final String command;

    public ConsoleCommandPacket(String command) {
        this.command = command;
    }

    @Override
    public void write(JsonObject data) {
        // Sent as given; ConsoleScreen trims it and never sends an empty one.
        data.addProperty("command", command);
    }
}
