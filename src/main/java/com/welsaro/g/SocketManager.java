package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the connection to the Welsaro backend. Runs its own thread, reconnects
 * on its own, and hands incoming packets that are not async to the game's main
 * thread before they are handled.
 */
public final class SocketManager {

    /**
     * CONNECTED means the socket is open but the backend has not yet accepted the join, which is
     * why it shows "Authenticating..." and only AUTHENTICATED shows "Connected".
     */
    public enum State {
        DISCONNECTED("Offline"),
        CONNECTING("Connecting..."),
        CONNECTED("Authenticating..."),
        AUTHENTICATED("Connected");

        private final String displayName;

        State(String name) {
            this.displayName = name;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    private static final int MIN_RECONNECT_SECONDS = 5;
    private static final int MAX_RECONNECT_SECONDS = 120;

    /**
     * Every connect, reconnect and stable-timer task runs on this single thread, so openConnection
     * never runs at the same time as itself.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "Welsaro-Socket");
        thread.setDaemon(true);
        return thread;
    });

    private volatile WelsaroWebSocket client;
    private volatile State state = State.DISCONNECTED;
    private volatile boolean shuttingDown;

    private URI uri;
    private int reconnectAttempts;

    // why the server refused us
    private volatile String blockedMessage;
    private volatile boolean banned;
    private volatile String lastAuthError;

    /**
     * Both codes are in the 4000-4999 range that WebSocket leaves for application use.
     */
    private static final int CLOSE_BANNED = 4004;
    private static final int CLOSE_MAINTENANCE = 4005;

    // how long the server stays closed before we knock again
    private static final int MAINTENANCE_RETRY_SECONDS = 5 * 60;

    // a link held this long counts as healthy, so the backoff starts over
    private static final int STABLE_AFTER_SECONDS = 60;

    private volatile ScheduledFuture<?> stableTask;

    // the pending backoff or maintenance retry, dropped when reconnect() tries at once
    private volatile ScheduledFuture<?> retryTask;

    /** Starts trying to keep a connection open. */
    public void connect(String address) {
        try {
            this.uri = new URI(address);
        } catch (Exception e) {
            Welsaro.LOGGER.error("Invalid Welsaro socket URI '{}'", address, e);
            return;
        }
        // A fresh connect starts the backoff from the first 5 s step.
        this.reconnectAttempts = 0;
        this.executor.execute(this::openConnection);
    }

    private void openConnection() {
        // uri stays null when connect was given an address that could not be parsed.
        if (this.shuttingDown || this.uri == null) {
            return;
        }
        // The old client is set to null before it is closed, so its onClose fails the socket !=
        // client check and does not schedule a second reconnect.
        WelsaroWebSocket old = this.client;
        if (old != null) {
            this.client = null;
            old.close();
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("X-Welsaro-Version", Welsaro.VERSION);
        // The platform must be set, which init does before start calls connect.
        headers.put("X-Welsaro-Minecraft", Welsaro.platform().minecraftVersion());

        this.state = State.CONNECTING;
        Welsaro.LOGGER.info("Connecting to Welsaro socket at {}", this.uri);
        this.client = new WelsaroWebSocket(this.uri, headers, this);
        this.client.connect();
    }

    /** Drops any backoff and refusal state and tries again now. */
    public void reconnect() {
        if (this.shuttingDown || this.uri == null) {
            return;
        }
        // A manual reconnect is the only way out of a ban close, so the ban and refusal state are
        // cleared here too.
        this.reconnectAttempts = 0;
        this.banned = false;
        this.blockedMessage = null;
        this.lastAuthError = null;
        // Set here rather than in openConnection, so the state shows Connecting before the queued
        // task runs.
        this.state = State.CONNECTING;
        ScheduledFuture<?> retry = this.retryTask;
        if (retry != null) {
            // Cancelling the pending retry keeps a later backoff or maintenance timer from opening
            // a second connection after this one.
            retry.cancel(false);
        }
        this.executor.execute(this::openConnection);
    }

    /** Stops the socket for good - called when the game closes. */
    public void disconnect() {
        // Set first, so any openConnection or scheduleReconnect already queued returns without
        // doing anything.
        this.shuttingDown = true;
        cancelStableTask();
        WelsaroWebSocket old = this.client;
        // Cleared before close, so the old socket's onClose fails the socket != client check and
        // schedules nothing.
        this.client = null;
        if (old != null) {
            old.close();
        }
        this.state = State.DISCONNECTED;
        // Drops every pending retry and stable-timer task; the manager cannot be started again
        // afterwards.
        this.executor.shutdownNow();
    }

    private void scheduleReconnect() {
        if (this.shuttingDown) {
            return;
        }
        // The delay doubles with each attempt and is capped at the sixth step: 5, 10, 20, 40, 80,
        // then 120 s from then on.
        int delay = Math.min(MAX_RECONNECT_SECONDS, MIN_RECONNECT_SECONDS * (1 << Math.min(this.reconnectAttempts, 5)));
        // The shift is clamped at 5, so the counter can keep growing without the shift
        // overflowing.
        this.reconnectAttempts++;
        Welsaro.LOGGER.info("Reconnecting to Welsaro socket in {}s", delay);
        this.retryTask = this.executor.schedule(this::openConnection, delay, TimeUnit.SECONDS);
    }

    public void onOpen(WelsaroWebSocket socket) {
        // Callbacks coming from a client that has since been replaced are ignored.
        if (socket != this.client) {
            return;
        }
        Welsaro.LOGGER.info("Connected to Welsaro socket");
        this.state = State.CONNECTED;

        // the backoff is reset only once this link has stayed up long enough
        cancelStableTask();
        // Runs on the same single thread as openConnection, so it cannot interleave with a new
        // connection being opened.
        this.stableTask = this.executor.schedule(() -> {
            // If the link was replaced within STABLE_AFTER_SECONDS, the backoff counter is left as
            // it is.
            if (socket == this.client) {
                this.reconnectAttempts = 0;
            }
        }, STABLE_AFTER_SECONDS, TimeUnit.SECONDS);
    }

    private void cancelStableTask() {
        ScheduledFuture<?> task = this.stableTask;
        if (task != null) {
            task.cancel(false);
            this.stableTask = null;
        }
    }

    public void onMessage(String payload) {
        try {
            // A payload that is not a JSON object throws here and is logged by the catch below;
            // the connection stays open.
            JsonObject message = new JsonParser().parse(payload).getAsJsonObject();
            String type = message.has("type") ? message.get("type").getAsString() : "";
            Packet packet = PacketRegistry.create(type);
            if (packet == null) {
                Welsaro.LOGGER.debug("Ignoring unknown packet type '{}'", type);
                return;
            }

            JsonElement data = message.get("data");
            // A missing or non-object data field is read as an empty object, so read never
            // receives null.
            packet.read(data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());

            // Packets that are not async run on the game's main thread, because their handlers
            // touch game state; async ones run on the socket thread.
            if (packet.isAsync()) {
                packet.handle(this);
            } else {
                // An exception thrown by this handler happens later on the main thread and is not
                // caught by the catch below.
                Welsaro.platform().runOnMainThread(() -> packet.handle(this));
            }
        } catch (Exception e) {
            Welsaro.LOGGER.error("Failed to handle socket message: {}", payload, e);
        }
    }

    public void onClose(WelsaroWebSocket socket, int code, String reason) {
        if (socket != this.client) {
            return;
        }
        Welsaro.LOGGER.info("Welsaro socket closed ({}): {}", code, reason);
        this.state = State.DISCONNECTED;
        // With client null, send() drops outgoing packets and a late setAuthenticated leaves the
        // state Offline.
        this.client = null;
        cancelStableTask();
        Welsaro.platform().runOnMainThread(() -> Welsaro.INSTANCE.getSocialManager().onDisconnected());

        // After a ban close code, nothing reconnects again until reconnect() is called by hand.
        if (code == CLOSE_BANNED) {
            // the server has refused us for good - do not reconnect
            this.banned = true;
            Welsaro.LOGGER.info("Banned from Welsaro - not reconnecting");
        } else if (code == CLOSE_MAINTENANCE && !this.shuttingDown) {
            // During maintenance, the backoff counter is left alone and a fixed five-minute wait
            // is used.
            this.retryTask = this.executor.schedule(this::openConnection, MAINTENANCE_RETRY_SECONDS, TimeUnit.SECONDS);
        } else {
            scheduleReconnect();
        }
    }

    public void onError(Exception e) {
        Welsaro.LOGGER.warn("Welsaro socket error: {}", e.toString());
    }

    // -------------------------------------------------- auth + sending

    /**
     * Proves we own the account (against Mojang's session server) when a
     * session is available, then sends the join packet with the given serverId.
     */
    public void authenticate(String serverId) {
        SessionInfo session = Welsaro.platform().session();
        UUID uuid = session == null ? null : session.getUuid();

        // A failed session join is only logged; the join packet goes out anyway, so the backend
        // makes the decision.
        if (session != null && uuid != null && session.getAccessToken() != null) {
            try {
                JsonObject body = new JsonObject();
                body.addProperty("accessToken", session.getAccessToken());
                // The session server expects the profile UUID without dashes.
                body.addProperty("selectedProfile", uuid.toString().replace("-", ""));
                body.addProperty("serverId", serverId);

                Http.Response response = Http.postJson(
                        "https://sessionserver.mojang.com/session/minecraft/join", body);
                if (!response.ok()) {
                    Welsaro.LOGGER.warn("Mojang session join failed ({}) - offline account?", response.status);
                }
            } catch (Exception e) {
                Welsaro.LOGGER.warn("Mojang session join failed: {}", e.toString());
            }
        }

        // Without a session, the join packet uses the name "Player" and an empty UUID.
        send(new JoinPacket(session == null ? "Player" : session.getName(), uuid == null ? "" : uuid.toString(), serverId));
    }

    /** Called once the backend answers the handshake. */
    public void setAuthenticated(boolean is) {
        // A result handled on the main thread after its link closed leaves the state Offline.
        if (this.client != null) {
            this.state = is ? State.AUTHENTICATED : State.CONNECTED;
        }
        if (is) {
            this.blockedMessage = null;
            this.banned = false;
            this.lastAuthError = null;
        }
    }

    /**
     * Records why the server has refused us. Returns true only when the reason
     * has changed, so the caller fires its warning once rather than on every
     * reconnect attempt.
     */
    public boolean refuse(String message, boolean isBan) {
        // message must not be null, because it is compared with equals below.
        this.blockedMessage = message;
        if (isBan) {
            // A ban is never cleared here; only reconnect() or a successful authentication clears
            // it.
            this.banned = true;
        }
        // Only a reason that differs from the last one counts as fresh; a successful
        // authentication clears lastAuthError, so the same refusal after that is reported once
        // more.
        boolean fresh = !message.equals(this.lastAuthError);
        this.lastAuthError = message;
        return fresh;
    }

    public String getBlockedMessage() {
        return this.blockedMessage;
    }

    public boolean isBanned() {
        return this.banned;
    }

    /** Sends a typed packet if the connection is open. */
    public void send(Packet packet) {
        // The volatile field is read once, so the null and open checks and the send all use the
        // same socket.
        WelsaroWebSocket socket = this.client;
        if (socket == null || !socket.isOpen()) {
            return;
        }
        // Only packets registered with PacketRegistry can be sent; an unregistered one is logged
        // and dropped.
        String type = PacketRegistry.getType(packet.getClass());
        if (type == null) {
            Welsaro.LOGGER.error("Tried to send unregistered packet {}", packet.getClass().getSimpleName());
            return;
        }
        JsonObject data = new JsonObject();
        packet.write(data);
        send(type, data);
    }

    /** Sends data under a raw type string if the connection is open. */
    public void send(String type, JsonObject data) {
        WelsaroWebSocket socket = this.client;
        if (socket == null || !socket.isOpen()) {
            return;
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("type", type);
        envelope.add("data", data);
        try {
            socket.send(envelope.toString());
        } catch (Exception e) {
            Welsaro.LOGGER.warn("Failed to send {}: {}", type, e.toString());
        }
    }

    /** Sends a raw binary frame (used for voice). */
    public void sendBinary(byte[] frame) {
        WelsaroWebSocket socket = this.client;
        // Voice frames go out only after authentication, not merely once the socket is open.
        if (socket == null || !socket.isOpen() || !isAuthenticated()) {
            return;
        }
        try {
            socket.send(frame);
        } catch (Exception ignored) {
            // a frame that fails to send is simply dropped
        }
    }

    /** Hands an incoming binary frame to the voice manager. */
    public void onBinary(ByteBuffer data) {
        // Only runtime exceptions are caught, so one bad frame does not end the socket callback.
        try {
            Welsaro.INSTANCE.getVoiceManager().receive(data);
        } catch (RuntimeException e) {
            // a malformed frame is logged and skipped
            Welsaro.LOGGER.debug("Bad voice frame: {}", e.toString());
        }
    }

    public State getState() {
        return state;
    }

    public boolean isAuthenticated() {
        return state == State.AUTHENTICATED;
    }
}
