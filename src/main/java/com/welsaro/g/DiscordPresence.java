/*
 * Keeps a Discord Rich Presence activity in sync from one daemon thread. Other threads call
 * setEnabled and update, which only store volatile fields. The loop started by start wakes every
 * 500 ms and reloads the app id and image key from BackendConfig at most once a minute. While
 * enabled it opens a DiscordIpc connection through a handshake, answers pings, and sends a
 * SET_ACTIVITY frame whenever the activity text or images change. Failed connects and disconnects
 * are retried after 20 seconds, and the connection is closed when presence is disabled or no app
 * id is configured.
 */
package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.UUID;

/** Graceful Discord Rich Presence client for both Discord's Windows pipe and native Linux/macOS socket. */
public final class DiscordPresence {

    /**
     * Seconds since the epoch, taken once when the class loads; every activity reuses it as its
     * start time, so the elapsed timer does not reset on reconnects or updates.
     */
    private static final long START = System.currentTimeMillis() / 1000L;

    /**
     * Volatile because caller threads write these while the loop thread reads them on its next
     * pass.
     */
    private volatile boolean enabled;
    private volatile String details;
    private volatile String state;
    /** Per-server logo (a full https url) shown as Discord's large image when presenting a server. */
    private volatile String serverImage;
    /** Human server name, used as the large image's hover text. */
    private volatile String serverName;

    private volatile String appId;
    /**
     * imageKey is read and written only on the loop thread, and thread is touched only inside
     * synchronized start.
     */
    private String imageKey = "welsaro";
    private Thread thread;

    /**
     * Starts the loop at most once, and later calls return early. When IPC is unsupported it logs
     * and leaves thread null, so a later call checks again.
     */
    public synchronized void start() {
        if (thread != null) {
            return;
        }
        if (!DiscordIpc.supported()) {
            Welsaro.LOGGER.info("Discord Rich Presence needs Java 16+ on this OS - the launcher shows it instead");
            return;
        }
        thread = new Thread(this::run, "Welsaro Discord");
        thread.setDaemon(true);
        thread.start();
    }

    public void setEnabled(boolean on) {
        enabled = on;
    }

    public void update(String details, String state) {
        update(details, state, null, null);
    }

    /** @param serverImage an https logo url for the presented server, or null for the default Welsaro art. */
    public void update(String details, String state, String serverImage, String serverName) {
        this.details = details;
        this.state = state;
        this.serverImage = serverImage != null && serverImage.startsWith("https://") ? serverImage : null;
        this.serverName = serverName;
    }

    /**
     * Returns only when interrupted during its 500 ms sleep. nextConfig throttles config reloads,
     * retryAfter delays reconnects, lastSend rate-limits activity frames, and sent holds the
     * activityKey last delivered on the current connection.
     */
    private void run() {
        long nextConfig = 0L, retryAfter = 0L, lastSend = 0L;
        DiscordIpc ipc = null;
        String sent = null;
        for (;;) {
            try {
                long now = System.currentTimeMillis();
                if (now >= nextConfig) {
                    nextConfig = now + 60_000;
                    loadConfig();
                }
                if (!enabled || appId == null) {
                    if (ipc != null) {
                        ipc.close();
                        ipc = null;
                        sent = null;
                    }
                } else if (ipc == null && now >= retryAfter) {
                    try {
                        ipc = connect(appId);
                        // A fresh connection has shown nothing yet, so clearing sent makes this
                        // pass send the current activity.
                        sent = null;
                    } catch (IOException ignored) {
                        // The failure is quiet here; the next attempt waits 20 seconds.
                        retryAfter = now + 20_000;
                    }
                }
                if (ipc != null) {
                    List<DiscordIpc.Frame> inbound = ipc.poll();
                    for (DiscordIpc.Frame frame : inbound) {
                        if (frame.opcode == DiscordIpc.OP_PING) {
                            // The ping payload is echoed back unchanged as the pong.
                            ipc.send(DiscordIpc.OP_PONG, frame.data);
                        } else if (frame.opcode == DiscordIpc.OP_CLOSE) {
                            throw new IOException("Discord closed the connection: " + frame.data);
                        }
                    }
                    String candidate = activityKey();
                    // Example: lastSend starts at 0, so the first activity goes out at once. An
                    // update 1 s after a send waits for a pass at least 4 s after that send, and
                    // only the latest values go out, because the key is read fresh each pass.
                    if (!candidate.equals(sent) && now - lastSend >= 4_000) {
                        ipc.send(DiscordIpc.OP_FRAME, setActivity());
                        sent = candidate;
                        lastSend = now;
                    }
                }
            } catch (IOException e) {
                // An IOException from poll, send or a CLOSE frame drops the connection and
                // schedules a reconnect in 20 seconds; sent is cleared again by the next
                // successful connect.
                if (ipc != null) {
                    Welsaro.LOGGER.info("Discord Rich Presence disconnected: {}", e.getMessage());
                    ipc.close();
                    ipc = null;
                }
                retryAfter = System.currentTimeMillis() + 20_000;
            } catch (RuntimeException e) {
                Welsaro.LOGGER.warn("Discord Rich Presence error", e);
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Reads the backend settings; a null app id closes or withholds the connection on the
     * following check in run.
     */
    private void loadConfig() {
        BackendConfig.refreshIfStale();
        String configuredAppId = BackendConfig.getDiscordAppId();
        if (configuredAppId == null ? appId != null : !configuredAppId.equals(appId)) {
            appId = configuredAppId;
        }
        imageKey = BackendConfig.getDiscordImage();
    }

    /**
     * Opens the IPC connection, sends the version 1 handshake with the app id, then polls every 50
     * ms for up to 5 seconds until some frame's evt is READY. A CLOSE frame, the timeout, or an
     * interrupt during the wait all end in an IOException.
     */
    private static DiscordIpc connect(String appId) throws IOException {
        DiscordIpc ipc = DiscordIpc.open();
        // Every failure, a refusal or no answer included, closes the connection it opened.
        try {
            JsonObject handshake = new JsonObject();
            handshake.addProperty("v", 1);
            handshake.addProperty("client_id", appId);
            ipc.send(DiscordIpc.OP_HANDSHAKE, handshake);
            long deadline = System.currentTimeMillis() + 5_000;
            while (System.currentTimeMillis() < deadline) {
                boolean ready = false;
                for (DiscordIpc.Frame frame : ipc.poll()) {
                    if (frame.opcode == DiscordIpc.OP_CLOSE) {
                        throw new IOException("Discord refused the connection: " + frame.data);
                    }
                    if (frame.opcode == DiscordIpc.OP_PING) {
                        ipc.send(DiscordIpc.OP_PONG, frame.data);
                    }
                    if (frame.data.has("evt") && "READY".equals(frame.data.get("evt").getAsString())) {
                        ready = true;
                    }
                }
                if (ready) {
                    Welsaro.LOGGER.info("Discord Rich Presence connected");
                    return ipc;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
            throw new IOException("No answer from Discord");
        } catch (IOException | RuntimeException e) {
            ipc.close();
            throw e;
        }
    }

    /**
     * Joins the fields with newlines; a null field reads as the text null, so clearing a field
     * still changes the key and triggers a resend.
     */
    private String activityKey() {
        // Covers every field that changes the payload.
        return details + "\n" + state + "\n" + imageKey + "\n" + serverImage + "\n" + serverName;
    }

    /** Builds the SET_ACTIVITY command advertising Welsaro plus its public website. */
    private JsonObject setActivity() {
        JsonObject activity = new JsonObject();
        if (details != null) {
            activity.addProperty("details", details);
        }
        if (state != null) {
            activity.addProperty("state", state);
        }
        JsonObject timestamps = new JsonObject();
        timestamps.addProperty("start", START);
        activity.add("timestamps", timestamps);
        JsonObject assets = new JsonObject();
        String serverImage = this.serverImage;
        if (serverImage != null) {
            // Server presence: the server's logo rides the large slot, with the client mark as a small orb.
            assets.addProperty("large_image", serverImage);
            assets.addProperty("large_text", serverName != null ? serverName : "Minecraft server");
            assets.addProperty("small_image", imageKey);
            assets.addProperty("small_text", "Welsaro Client " + Welsaro.VERSION);
        } else {
            // Default presence: the Welsaro art leads the card.
            assets.addProperty("large_image", imageKey);
            assets.addProperty("large_text", "Welsaro Client " + Welsaro.VERSION);
        }
        activity.add("assets", assets);
        JsonArray buttons = new JsonArray();
        JsonObject website = new JsonObject();
        website.addProperty("label", "Get Welsaro");
        website.addProperty("url", BuildConfig.website());
        buttons.add(website);
        activity.add("buttons", buttons);

        // Wraps the activity in the command envelope with this process's pid and a new random
        // nonce for every frame.
        JsonObject args = new JsonObject();
        args.addProperty("pid", pid());
        args.add("activity", activity);
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", "SET_ACTIVITY");
        frame.add("args", args);
        frame.addProperty("nonce", UUID.randomUUID().toString());
        return frame;
    }

    /**
     * Parses the JVM runtime name, usually pid@host, so 12345@host gives 12345. A name without @
     * or with a non-numeric prefix throws inside the try and yields 0.
     */
    private static int pid() {
        String id = ManagementFactory.getRuntimeMXBean().getName();
        try {
            return Integer.parseInt(id.substring(0, id.indexOf('@')));
        } catch (RuntimeException ignored) {
            return 0;
        }
    }
}
