/*
 * Acts as a second user of the backend over a raw WebSocket. The constructor connects and then
 * blocks until an auth_result arrives. Meanwhile onMessage records every text envelope, and it
 * answers an auth_challenge by posting a session join and then sending a join packet. Binary
 * frames are kept separately. Tests read what the peer was sent through last, which returns the
 * newest envelope of a type, and through seen, which flattens the newest friends packet into one
 * string.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Another user of the backend stand-in: a raw WebSocket client that joins the session service and
 * signs in as the client does (SocketManager.authenticate), keeping the packets and voice frames it is sent.
 */
class Peer extends WebSocketClient {
    final String name;
    /** The offline-mode UUID the game gives the name. */
    final UUID uuid;
    /**
     * Written from the socket's callback thread and read by test threads, hence the copy-on-write
     * lists; every text envelope is kept in arrival order.
     */
    final List<JsonObject> received = new CopyOnWriteArrayList<>();
    final List<byte[]> frames = new CopyOnWriteArrayList<>();

    /** Connects and waits for the backend's auth result. */
    Peer(String name) throws Exception {
        super(new URI(BuildConfig.SERVER_URL));
        this.name = name;
        this.uuid = AccountManager.offlineUuid(name);
        connectBlocking();
        // A constructed Peer has therefore already received its auth_result, whether it was signed
        // in or refused.
        InGame.waitFor(() -> last("auth_result") != null, 20);
    }

    @Override public void onOpen(ServerHandshake handshake) { }
    @Override public void onClose(int code, String reason, boolean remote) { }
    @Override public void onError(Exception e) { }

    @Override
    public void onMessage(String text) {
        JsonObject envelope = new JsonParser().parse(text).getAsJsonObject();
        received.add(envelope);
        if (envelope.get("type").getAsString().equals("auth_challenge")) {
            String serverId = envelope.getAsJsonObject("data").get("serverId").getAsString();
            JsonObject join = new JsonObject();
            // The session join is posted before the join packet is sent, so it is already on
            // record when the backend handles the join. The profile id is the UUID without dashes.
            join.addProperty("accessToken", "token-" + name);
            join.addProperty("selectedProfile", uuid.toString().replace("-", ""));
            join.addProperty("serverId", serverId);
            try {
                Http.postJson("https://sessionserver.mojang.com/session/minecraft/join", join);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            send("join", "name", name, "uuid", uuid.toString(), "serverId", serverId);
        }
    }

    @Override
    public void onMessage(ByteBuffer frame) {
        // Copies the frame's remaining bytes, so the stored array does not depend on the buffer
        // afterwards.
        byte[] bytes = new byte[frame.remaining()];
        frame.get(bytes);
        frames.add(bytes);
    }

    void send(String type, String... pairs) {
        JsonObject data = new JsonObject();
        // Pairs are read two at a time as key then value, so send("join", "name", "N") gives data
        // {"name":"N"}. An odd count fails on pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            data.addProperty(pairs[i], pairs[i + 1]);
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("type", type);
        envelope.add("data", data);
        send(envelope.toString());
    }

    JsonObject last(String type) {
        // Scans from the newest envelope backwards, so a later packet of a type hides earlier
        // ones. Null means no envelope of that type arrived.
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).get("type").getAsString().equals(type)) {
                return received.get(i).getAsJsonObject("data");
            }
        }
        return null;
    }

    /** A list of the last friends packet: names, for friends with their presence and server. */
    String seen(String list) {
        List<String> out = new ArrayList<>();
        JsonObject friends = last("friends");
        // When no friends packet has arrived yet, the result is an empty string rather than a
        // failure.
        for (JsonElement element : friends == null ? Collections.<JsonElement>emptyList() : friends.getAsJsonArray(list)) {
            JsonObject entry = element.getAsJsonObject();
            // An entry {name:"N", presence:"P"} reads "N P " followed by its server, with "-"
            // passed as JsonUtil.string's fallback. An entry without presence is just its name.
            out.add(entry.has("presence") ? entry.get("name").getAsString() + " " + entry.get("presence").getAsString()
                    + " " + JsonUtil.string(entry, "server", "-") : entry.get("name").getAsString());
        }
        return String.join(",", out);
    }
}
