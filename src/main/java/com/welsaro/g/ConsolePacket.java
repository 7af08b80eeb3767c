/*
 * Fills a list from the packet's "lines" array using AuthResultPacket's list reader, then appends
 * the list to the console manager, which keeps only its newest 500 lines.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Lines of console output, appended to the console. */
public final class ConsolePacket extends Packet {

    private final List<String> lines = new ArrayList<>();

    @Override
    public void read(JsonObject data) {
        AuthResultPacket.readList(data, "lines", lines);
    }

    @Override
    public void handle(SocketManager socket) {
        Welsaro.INSTANCE.getConsoleManager().add(lines);
    }
}
