/*
 * Signs a user in to Spotify with the authorization-code flow plus PKCE, keeps the refresh token
 * on disk, and polls the currently playing item from a background thread. connect() starts a
 * worker that runs login(), which opens the authorize page in a browser, waits on a loopback
 * socket for the redirect, checks the state and exchanges the code; readTokens then stores the
 * tokens and calls save. poll() and control() both get their access token through token(), which
 * returns the cached one or refreshes it. The volatile fields are shared by the caller's thread,
 * the poller started by setActive, and short-lived login and control workers. pollAfter is the
 * shared schedule that login, control and poll move to make the poller run sooner or later.
 */
package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Spotify's Authorization Code + PKCE flow. */
public final class SpotifyClient {

    /**
     * REDIRECT_URI is built from this port and sent in both the authorize request and the code
     * exchange, so both requests carry the same value.
     */
    public static final int CALLBACK_PORT = 43821;
    public static final String REDIRECT_URI = "http://127.0.0.1:" + CALLBACK_PORT + "/callback";

    private static final String SCOPES = "user-read-currently-playing user-read-playback-state user-modify-playback-state";
    private static final String ACCOUNTS = "https://accounts.spotify.com";
    private static final String API = "https://api.spotify.com/v1";
    /**
     * The poller wakes every 200 ms but queries only once pollAfter has passed, and it sets
     * pollAfter this far ahead before each query.
     */
    private static final long POLL_MS = 2_000L;
    /**
     * Used both as the accept timeout on the callback socket and as the overall deadline of the
     * wait loop in login.
     */
    private static final int LOGIN_TIMEOUT_MS = 180_000;

    /** The item currently playing. */
    public static final class Track {
        public final String id;
        public final String title;
        public final String artist;
        public final String coverUrl;
        public final long durationMs;
        public final boolean playing;
        /**
         * Wall-clock time at construction; progress() adds the time elapsed since then to
         * progressMs while playing.
         */
        public final long fetchedAt;
        public final long progressMs;

        public Track(String id, String title, String artist, String coverUrl,
              long durationMs, long progressMs, boolean playing) {
            this.id = id;
            this.title = title;
            this.artist = artist;
            this.coverUrl = coverUrl;
            this.durationMs = durationMs;
            this.progressMs = progressMs;
            this.playing = playing;
            this.fetchedAt = System.currentTimeMillis();
        }

        /** Re-anchors the clock when playback toggles so the position isn't lost. */
        public Track withPlaying(boolean value) {
            // Passes the interpolated position as the new progressMs, so a playing track fetched 3
            // s ago at 10 000 ms becomes a paused track frozen at 13 000 ms.
            return new Track(id, title, artist, coverUrl, durationMs, progress(), value);
        }

        /** Interpolates the position between polls. */
        public long progress() {
            // Example: progressMs 60 000, fetched 5 000 ms ago and playing gives 65 000; with
            // durationMs 62 000 the clamp returns 62 000, and with durationMs 0 the result is
            // always 0.
            long extrapolated = progressMs + (playing ? System.currentTimeMillis() - fetchedAt : 0L);
            return Math.max(0L, Math.min(durationMs, extrapolated));
        }
    }

    /**
     * spotify.json inside the given directory; only the refresh token is written to it.
     */
    private final File file;
    private final SecureRandom random = new SecureRandom();

    private volatile boolean active;
    /**
     * Always replaced with a new Track and never changed in place, so readers take one snapshot
     * and use it.
     */
    private volatile Track track;
    /**
     * Non-null means connected; it is cleared by disconnect or by a refresh the server rejects.
     */
    private volatile String refreshToken;
    private volatile String accessToken;
    /**
     * Epoch millis at which the access token expires, computed in readTokens from expires_in.
     */
    private volatile long accessExpires;
    /**
     * True while a login worker runs, so connect ignores repeated calls; the worker's finally
     * block resets it.
     */
    private volatile boolean connecting;
    /**
     * Earliest epoch millis at which the poller may query; 0 lets the next loop pass poll at once.
     */
    private volatile long pollAfter;
    /**
     * Created once under the lock in setActive and never cleared, so after the first activation
     * the poller thread keeps running and only idles while inactive.
     */
    private Thread thread;

    public SpotifyClient(File directory) {
        this.file = new File(directory, "spotify.json");
        // Reads any saved refresh token, so isConnected can be true straight after construction.
        load();
    }

    /**
     * Connected means a refresh token is held; the access token may still be missing or expired
     * and is fetched on demand by token().
     */
    public boolean isConnected() { return refreshToken != null; }

    public boolean isConnecting() { return connecting; }

    /**
     * Checks the client id as currently configured, without the refresh that connect tries.
     */
    public boolean isAvailable() { return BackendConfig.getSpotifyClientId() != null; }

    public Track getTrack() { return track; }

    /** The poller only queries Spotify while active. */
    public synchronized void setActive(boolean value) {
        active = value;
        // Only the first activation starts the thread; later calls just flip the flag the loop
        // reads.
        if (value && thread == null) {
            thread = new Thread(this::run, "Welsaro Spotify");
            thread.setDaemon(true);
            thread.start();
        }
        if (!value) {
            // Clearing the track makes getTrack return null until a poll after reactivation fills
            // it again.
            track = null;
        }
    }

    // ---- OAuth --------------------------------------------------------------------------------

    public void connect() {
        if (connecting) {
            return;
        }
        String id = BackendConfig.getSpotifyClientId();
        // Reloads BackendConfig once in case the client id arrived after start-up.
        if (id == null) {
            BackendConfig.refresh();
            id = BackendConfig.getSpotifyClientId();
        }
        if (id == null) {
            notify("Spotify isn't set up on this server yet.");
            return;
        }
        // Set before the worker starts so isConnecting reports true at once; success, failure and
        // timeout all reset it through the finally block.
        connecting = true;
        final String clientId = id;
        Thread worker = new Thread(() -> {
            try {
                login(clientId);
            } catch (Exception e) {
                Welsaro.LOGGER.warn("Spotify sign-in failed", e);
                // The exception message reaches the user, such as "sign-in timed out" or the error
                // value sent back in the redirect.
                notify("Couldn't connect Spotify: " + e.getMessage());
            } finally {
                connecting = false;
            }
        }, "Welsaro Spotify login");
        worker.setDaemon(true);
        worker.start();
    }

    public void disconnect() {
        // Clears local state only; no request is sent to Spotify here. With both tokens null,
        // token() returns null and the poller stays idle.
        refreshToken = null;
        accessToken = null;
        track = null;
        if (file.exists() && !file.delete()) {
            Welsaro.LOGGER.warn("Could not delete {}", file);
        }
        notify("Spotify disconnected.");
    }

    private void login(String clientId) throws Exception {
        // The 64-character verifier stays in this method; the challenge sent to the authorize page
        // is its SHA-256 digest in unpadded base64url, which is what the S256 method expects.
        String verifier = randomString(64);
        String challenge = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256")
                .digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        // Random value echoed back in the redirect; comparing it rejects a callback that belongs
        // to another sign-in attempt.
        String state = randomString(16);

        // A LinkedHashMap keeps the parameters in insertion order in the encoded query string.
        Map<String, String> authorize = new LinkedHashMap<>();
        authorize.put("client_id", clientId);
        authorize.put("response_type", "code");
        authorize.put("redirect_uri", REDIRECT_URI);
        authorize.put("code_challenge_method", "S256");
        authorize.put("code_challenge", challenge);
        authorize.put("scope", SCOPES);
        authorize.put("state", state);

        // Bound to loopback only: the callback carries an auth code, and must never be reachable from the network.
        try (ServerSocket server = new ServerSocket(CALLBACK_PORT, 4, InetAddress.getByName("127.0.0.1"))) {
            // accept throws SocketTimeoutException after 180 s with no connection, which the outer
            // catch turns into "sign-in timed out".
            server.setSoTimeout(LOGIN_TIMEOUT_MS);
            // The browser is opened only after the socket is bound, so the redirect cannot arrive
            // before the port is listening.
            Browser.openUrl(ACCOUNTS + "/authorize?" + encode(authorize));
            notify("Sign in to Spotify in your browser...");

            // Bounds the whole wait, because each accepted connection restarts accept's own
            // timeout.
            long deadline = System.currentTimeMillis() + LOGIN_TIMEOUT_MS;
            while (System.currentTimeMillis() < deadline) {
                try (Socket socket = server.accept()) {
                    // Read timeout for one connection, so a silent client holds up the loop for at
                    // most 10 s.
                    socket.setSoTimeout(10_000);
                    Map<String, String> query;
                    try {
                        query = readCallback(socket);
                    } catch (SocketTimeoutException idle) {
                        // A connection that sends nothing in time, such as a browser's speculative
                        // one, is dropped and the wait goes on.
                        continue;
                    }
                    // Null stands for any request line other than GET /callback, such as a favicon
                    // request; it gets a 404 and the wait continues.
                    if (query == null) {
                        respond(socket, 404, "Not found.");
                        continue;
                    }
                    // A missing or different state ends the login with an error instead of waiting
                    // for another callback.
                    if (!state.equals(query.get("state"))) {
                        respond(socket, 400, "This sign-in link has expired. Try connecting again from Welsaro.");
                        throw new IOException("sign-in expired");
                    }
                    String code = query.get("code");
                    if (code == null) {
                        respond(socket, 400, "Spotify wasn't connected. You can close this tab.");
                        // When the redirect has no code, its error parameter, if present, becomes
                        // the exception message.
                        throw new IOException(query.containsKey("error") ? query.get("error") : "no code");
                    }

                    Map<String, String> exchange = new LinkedHashMap<>();
                    exchange.put("grant_type", "authorization_code");
                    exchange.put("code", code);
                    exchange.put("redirect_uri", REDIRECT_URI);
                    exchange.put("client_id", clientId);
                    // The verifier proves to the token endpoint that this client sent the earlier
                    // challenge; no client secret is sent.
                    exchange.put("code_verifier", verifier);

                    Http.Response tokens = Http.postForm(ACCOUNTS + "/api/token", exchange);
                    if (!tokens.ok() || !tokens.body.has("access_token")) {
                        respond(socket, 500, "Spotify didn't accept the sign-in. Try again from Welsaro.");
                        throw new IOException("token exchange failed (" + tokens.status + ")");
                    }
                    // Tokens are stored and saved before the success page is written, so the tab
                    // only reports success once the tokens are kept.
                    readTokens(tokens.body);
                    respond(socket, 200, "Spotify is connected to Welsaro. You can close this tab and go back to Minecraft.");
                    notify("Spotify connected.");
                    // Zero lets an active poller fetch the track on its next 200 ms pass.
                    pollAfter = 0L;
                    // Returning closes both the client socket and the server socket through the
                    // try-with-resources blocks.
                    return;
                }
            }
        } catch (SocketTimeoutException timeout) {
            throw new IOException("sign-in timed out");
        }
    }

    private static Map<String, String> readCallback(Socket socket) throws IOException {
        BufferedReader reader = new BufferedReader(
            new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
        String request = reader.readLine();
        // Only the request line is read and headers are ignored; a closed connection yields null
        // and is treated like any other path.
        if (request == null || !request.startsWith("GET /callback")) {
            return null;
        }
        // The second space-separated token of the request line, e.g.
        // "/callback?code=abc&state=xyz" from "GET /callback?code=abc&state=xyz HTTP/1.1".
        String target = request.split(" ")[1];
        Map<String, String> result = new HashMap<>();
        int question = target.indexOf('?');
        if (question >= 0) {
            for (String pair : target.substring(question + 1).split("&")) {
                int equals = pair.indexOf('=');
                // Pairs without '=' or with an empty name are skipped; a repeated key keeps its
                // last value.
                if (equals > 0) {
                    result.put(
                        URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8")
                    );
                }
            }
        }
        return result;
    }

    private static void respond(Socket socket, int status, String message) throws IOException {
        String page = "<!doctype html><meta charset=utf-8><title>Welsaro + Spotify</title>"
            + "<body style=\"margin:0;height:100vh;display:grid;place-items:center;"
            + "background:#0b0a12;color:#fff;font:16px system-ui,sans-serif\"><div style=\"text-align:center\">"
            + "<div style=\"font-size:42px\">" + (status == 200 ? "&#10003;" : "&#9888;") + "</div>"
            + "<p>" + message + "</p></div>";
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        // Content-Length counts the UTF-8 bytes of the page, and Connection: close tells the
        // browser no further request follows on this socket.
        out.write(("HTTP/1.1 " + status + " OK\r\n"
            + "Content-Type: text/html; charset=utf-8\r\n"
            + "Content-Length: " + body.length + "\r\n"
            + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    // ---- Playback controls --------------------------------------------------------------------

    public void playPause() {
        // Flips the local track at once so the display changes before the request completes; the
        // next poll replaces it with what the server reports. With no known track, play is sent.
        Track current = track;
        boolean play = current == null || !current.playing;
        if (current != null) {
            track = current.withPlaying(play);
        }
        control("PUT", play ? "/me/player/play" : "/me/player/pause");
    }

    public void next() { control("POST", "/me/player/next"); }

    public void previous() { control("POST", "/me/player/previous"); }

    /**
     * Each call runs its request on its own daemon thread, so the caller never waits on the
     * network.
     */
    private void control(String method, String endpoint) {
        if (!isConnected()) {
            notify("Connect Spotify in the Spotify mod's settings first.");
            return;
        }
        Thread worker = new Thread(() -> {
            try {
                String token = token();
                if (token == null) {
                    return;
                }
                Http.Response response = Http.send(method, API + endpoint, token);
                // Only 403 and 404 produce a message; other statuses pass silently.
                if (response.status == 403) {
                    notify("Spotify only lets Premium accounts control playback.");
                } else if (response.status == 404) {
                    notify("Nothing is playing - start Spotify on a device first.");
                }
                // Brings the next poll forward to about 400 ms from now, so the display picks up
                // the change well before the regular 2 s interval.
                pollAfter = System.currentTimeMillis() + 400L;
            } catch (IOException e) {
                Welsaro.LOGGER.debug("Spotify control failed: {}", e.toString());
            }
        }, "Welsaro Spotify control");
        worker.setDaemon(true);
        worker.start();
    }

    // ---- Polling ------------------------------------------------------------------------------

    private void run() {
        // The loop ends only on interrupt; every other exception is logged and polling continues.
        while (true) {
            try {
                long now = System.currentTimeMillis();
                if (active && isConnected() && now >= pollAfter) {
                    // Set before poll() so that a backoff poll() chooses, such as after a 429,
                    // overrides this default.
                    pollAfter = now + POLL_MS;
                    poll();
                }
                Thread.sleep(200L);
            } catch (InterruptedException ignored) {
                return;
            } catch (Exception e) {
                Welsaro.LOGGER.debug("Spotify poll failed: {}", e.toString());
                // Any other failure, including a token refresh that throws, delays the next poll
                // by 10 s.
                pollAfter = System.currentTimeMillis() + 10_000L;
            }
        }
    }

    private void poll() throws IOException {
        String token = token();
        if (token == null) {
            return;
        }
        Http.Response response = Http.getJson(API + "/me/player/currently-playing?additional_types=episode", token);
        // 204 means nothing is playing; a successful body without an item is treated the same way
        // and clears the track.
        if (response.status == 204 || (response.ok() && !response.body.has("item"))) {
            track = null;
            return;
        }
        if (response.status == 401) {
            // The stored access token went stale; force a refresh on the next pass.
            accessToken = null;
            return;
        }
        if (response.status == 429) {
            // Overrides the 2 s interval set in run with a 15 s backoff.
            pollAfter = System.currentTimeMillis() + 15_000L;
            return;
        }
        if (!response.ok()) {
            // Other errors keep the last track as it was.
            return;
        }
        JsonObject body = response.body;
        JsonElement itemElement = body.get("item");
        // An item that is JSON null or not an object also clears the track.
        if (itemElement == null || !itemElement.isJsonObject()) {
            track = null;
            return;
        }
        JsonObject item = itemElement.getAsJsonObject();

        StringBuilder artist = new StringBuilder();
        if (item.has("artists") && item.get("artists").isJsonArray()) {
            // Artist names are joined with ", ", so two artists A and B give "A, B".
            for (JsonElement name : item.getAsJsonArray("artists")) {
                if (artist.length() > 0) {
                    artist.append(", ");
                }
                artist.append(name.getAsJsonObject().get("name").getAsString());
            }
        } else if (item.has("show") && item.get("show").isJsonObject()) {
            // Podcast episodes carry the show rather than artists.
            artist.append(string(item.getAsJsonObject("show"), "name"));
        }

        // Take the smallest image offered; images without a width count as 640px.
        String coverUrl = null;
        JsonArray images = null;
        // Album images are taken when present, otherwise the item's own images, which episodes
        // carry.
        if (item.has("album") && item.get("album").isJsonObject()
                && item.getAsJsonObject("album").has("images")) {
            images = item.getAsJsonObject("album").getAsJsonArray("images");
        } else if (item.has("images") && item.get("images").isJsonArray()) {
            images = item.getAsJsonArray("images");
        }
        // Starting at MAX_VALUE lets the first image win. For widths 640, 300 and 64 the 64px URL
        // is kept, and because of the strict comparison equal widths keep the earlier image.
        int bestWidth = Integer.MAX_VALUE;
        if (images != null) {
            for (JsonElement element : images) {
                JsonObject image = element.getAsJsonObject();
                int width = image.has("width") && !image.get("width").isJsonNull()
                    ? image.get("width").getAsInt() : 640;
                if (width < bestWidth) {
                    bestWidth = width;
                    coverUrl = string(image, "url");
                }
            }
        }

        // A missing or null progress becomes 0, and a missing is_playing counts as not playing.
        track = new Track(
            string(item, "id"),
            string(item, "name"),
            artist.toString(),
            coverUrl,
            item.has("duration_ms") ? item.get("duration_ms").getAsLong() : 0L,
            body.has("progress_ms") && !body.get("progress_ms").isJsonNull() ? body.get("progress_ms").getAsLong() : 0L,
            body.has("is_playing") && body.get("is_playing").getAsBoolean()
        );
    }

    // ---- Tokens -------------------------------------------------------------------------------

    /** A valid access token, refreshing it only when the current one is about to expire. */
    private synchronized String token() throws IOException {
        // The 30 s margin refreshes a token that is close to expiry, e.g. one with 20 s left.
        // Because the method is synchronized, a caller that waited on another's refresh finds the
        // new token here.
        if (accessToken != null && System.currentTimeMillis() < accessExpires - 30_000L) {
            return accessToken;
        }
        String clientId = BackendConfig.getSpotifyClientId();
        String refresh = refreshToken;
        if (clientId == null || refresh == null) {
            return null;
        }
        Map<String, String> body = new LinkedHashMap<>();
        body.put("grant_type", "refresh_token");
        body.put("refresh_token", refresh);
        body.put("client_id", clientId);
        Http.Response response = Http.postForm(ACCOUNTS + "/api/token", body);
        // 400 or 401 means the refresh token itself no longer works; save() below deletes the file
        // because refreshToken is now null.
        if (response.status == 400 || response.status == 401) {
            // Revoked or expired grant: only a fresh sign-in fixes this.
            Welsaro.LOGGER.info("Spotify sign-in expired ({})", response.body);
            refreshToken = null;
            accessToken = null;
            track = null;
            save();
            notify("Spotify signed you out - connect it again in the Spotify mod.");
            return null;
        }
        if (!response.ok()) {
            // Other failures keep the tokens and throw; the poller then backs off 10 s, and a
            // control request is dropped after a log entry.
            throw new IOException("token refresh failed (" + response.status + ")");
        }
        readTokens(response.body);
        return accessToken;
    }

    private void readTokens(JsonObject body) {
        accessToken = string(body, "access_token");
        // expires_in is in seconds; without it one hour is assumed, so accessExpires becomes now +
        // 3 600 000 ms.
        long expiresIn = body.has("expires_in") ? body.get("expires_in").getAsLong() : 3600L;
        accessExpires = System.currentTimeMillis() + expiresIn * 1000L;
        // The refresh token is replaced only when the response carries one; otherwise the stored
        // one stays in use.
        if (body.has("refresh_token")) {
            refreshToken = string(body, "refresh_token");
        }
        save();
    }

    // ---- Persistence --------------------------------------------------------------------------

    private void load() {
        try {
            if (file.isFile()) {
                // A file that cannot be read or parsed is logged and leaves refreshToken null,
                // i.e. disconnected.
                JsonObject saved = new JsonParser()
                    .parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
                refreshToken = saved.has("refreshToken") ? saved.get("refreshToken").getAsString() : null;
            }
        } catch (Exception e) {
            Welsaro.LOGGER.warn("Could not read {}", file, e);
        }
    }

    private void save() {
        try {
            // With no refresh token, saving means deleting the file, so a rejected refresh also
            // removes it from disk.
            if (refreshToken == null) {
                Files.deleteIfExists(file.toPath());
                return;
            }
            JsonObject saved = new JsonObject();
            saved.addProperty("refreshToken", refreshToken);
            File parent = file.getParentFile();
            // Missing parent directories are created before the write; failure to create them is
            // logged like any write error.
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Could not create " + parent);
            }
            Files.write(file.toPath(), saved.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Welsaro.LOGGER.warn("Could not save {}", file, e);
        }
    }

    private String randomString(int length) {
        // 66 URI-unreserved characters, so the verifier and state need no escaping in URLs or form
        // bodies.
        final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~";
        StringBuilder out = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            out.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return out.toString();
    }

    /**
     * Keys and values are URL-encoded as UTF-8 and joined with '&' in the map's iteration order.
     */
    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (out.length() > 0) {
                out.append('&');
            }
            // Values escape spaces as %20 rather than URLEncoder's "+".
            out.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                .append('=')
                .append(URLEncoder.encode(entry.getValue(), "UTF-8").replace("+", "%20"));
        }
        return out.toString();
    }

    /**
     * Missing keys and JSON null both become "", so Track text fields are never null, apart from
     * coverUrl when no image is found.
     */
    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static void notify(String message) {
        // Callers run on worker threads, so the push is handed to the main thread.
        Welsaro.platform().runOnMainThread(() -> Welsaro.INSTANCE.getNotificationManager().push("Spotify", message));
    }
}
