// Stand-in for Spotify's accounts service (accounts.spotify.com: authorize and token with PKCE)
// and its Web API player endpoints (api.spotify.com/v1/me/player/...), with one listener's
// player kept in memory.
package stubs.spotify;

import static stubs.services.Services.query;
import static stubs.services.Services.readAll;
import static stubs.services.Services.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * An HttpHandler that tells the two hosts apart by the Host header, so a shared HTTPS stand-in
 * can mount it at "/" for both names; {@link #main} serves it alone. The player's queue is the
 * JSON array of Web API track objects in the file named by {@code stubs.spotify.tracks} (none:
 * nothing is playing and there is no active device). GET /authorize approves at once, as a
 * signed-in user would, by redirecting to redirect_uri with a code and the state.
 */
public final class SpotifyStandIn implements HttpHandler {

    private static final long HOUR_S = 3600L;

    private final SecureRandom random = new SecureRandom();
    /** Codes not yet exchanged: code -> {client_id, redirect_uri, code_challenge}. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** Tokens issued: access token -> expiry (ms), refresh token -> client id. */
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    private final JsonArray queue;
    private int index;
    private boolean playing;
    /** Progress at {@link #anchor}, in ms; the clock runs on while playing. */
    private long progressMs;
    private long anchor = System.currentTimeMillis();
    /** A free account until a test's own call ("premium on" on the services' console) says otherwise. */
    private volatile boolean premium;

    public SpotifyStandIn() throws IOException {
        String tracks = System.getProperty("stubs.spotify.tracks");
        queue = tracks == null ? new JsonArray() : new JsonParser().parse(
                new String(Files.readAllBytes(Paths.get(tracks)), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /**
     * Serves both hosts on one HTTPS port (default 443). The certificate is the default SSL
     * context's, i.e. -Djavax.net.ssl.keyStore=... -Djavax.net.ssl.keyStorePassword=...
     */
    public static void main(String[] args) throws Exception {
        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", new SpotifyStandIn());
        server.start();
        System.out.println("[spotify] listening on " + server.getAddress());
    }

    public void setPremium(boolean value) {
        premium = value;
        System.out.println("[spotify] premium " + (value ? "on" : "off"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            System.out.println("[spotify] " + method + " " + host + path);
            if ("accounts.spotify.com".equals(host) && "GET".equals(method) && "/authorize".equals(path)) {
                authorize(exchange, query(exchange.getRequestURI().getRawQuery()));
            } else if ("accounts.spotify.com".equals(host) && "POST".equals(method) && "/api/token".equals(path)) {
                token(exchange, query(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            } else if ("api.spotify.com".equals(host) && path.startsWith("/v1/me/player")) {
                player(exchange, method, path.substring("/v1/me/player".length()));
            } else {
                send(exchange, 404, error(404, "Service not found"));
            }
        } finally {
            exchange.close();
        }
    }

    private void authorize(HttpExchange exchange, Map<String, String> q) throws IOException {
        String redirect = q.get("redirect_uri");
        // Any client_id and redirect_uri are accepted here, while Spotify rejects a redirect_uri
        // not registered for the app; PKCE with S256 is also required, whereas Spotify also allows
        // the plain authorization-code flow with a client secret.
        if (q.get("client_id") == null || redirect == null || !"code".equals(q.get("response_type"))
                || !"S256".equals(q.get("code_challenge_method")) || q.get("code_challenge") == null) {
            send(exchange, 400, error(400, "INVALID_CLIENT: Invalid authorize request"));
            return;
        }
        String code = randomToken();
        codes.put(code, new String[]{q.get("client_id"), redirect, q.get("code_challenge")});
        String location = redirect + "?code=" + code
                + (q.get("state") != null ? "&state=" + URLEncoder.encode(q.get("state"), "UTF-8") : "");
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String grant = form.get("grant_type");
        // The client is identified only by client_id in the form body; unlike Spotify, a Basic
        // Authorization header carrying client_id and secret is ignored, so such a request fails
        // the checks below.
        String clientId = form.get("client_id");
        JsonObject body = new JsonObject();
        if ("authorization_code".equals(grant)) {
            String[] issued = form.get("code") == null ? null : codes.remove(form.get("code"));
            if (issued == null || !issued[0].equals(clientId) || !issued[1].equals(form.get("redirect_uri"))
                    || !issued[2].equals(challenge(form.get("code_verifier")))) {
                send(exchange, 400, tokenError("invalid_grant"));
                return;
            }
            String refresh = randomToken();
            refreshTokens.put(refresh, clientId);
            body.addProperty("refresh_token", refresh);
        } else if ("refresh_token".equals(grant)) {
            String owner = form.get("refresh_token") == null ? null : refreshTokens.get(form.get("refresh_token"));
            if (owner == null || !owner.equals(clientId)) {
                send(exchange, 400, tokenError("invalid_grant"));
                return;
            }
        } else {
            send(exchange, 400, tokenError("unsupported_grant_type"));
            return;
        }
        String access = randomToken();
        accessTokens.put(access, System.currentTimeMillis() + HOUR_S * 1000L);
        body.addProperty("access_token", access);
        body.addProperty("token_type", "Bearer");
        body.addProperty("expires_in", HOUR_S);
        // The granted scope is this fixed string whatever scope the authorize request asked for,
        // while Spotify reports the scopes the user actually approved.
        body.addProperty("scope", "user-read-currently-playing user-read-playback-state user-modify-playback-state");
        send(exchange, 200, body);
    }

    private synchronized void player(HttpExchange exchange, String method, String action) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Long expires = auth == null || !auth.startsWith("Bearer ") ? null : accessTokens.get(auth.substring(7));
        // An unknown or malformed token gets the same "expired" message as an expired one here,
        // whereas Spotify answers an unknown token with an "Invalid access token" message.
        if (expires == null || expires < System.currentTimeMillis()) {
            send(exchange, 401, error(401, "The access token expired"));
            return;
        }
        settle();
        boolean read = "GET".equals(method) && "/currently-playing".equals(action);
        if (queue.size() == 0) {
            // No track means no device is playing anything.
            if (read) exchange.sendResponseHeaders(204, -1);
            else send(exchange, 404, error(404, "Player command failed: No active device found"));
            return;
        }
        if (!read && !premium) {
            // Spotify lets only Premium accounts control playback.
            send(exchange, 403, error(403, "Player command failed: Premium required"));
            return;
        }
        if (read) {
            JsonObject body = new JsonObject();
            body.addProperty("timestamp", anchor);
            body.addProperty("progress_ms", progressMs);
            body.addProperty("is_playing", playing);
            body.addProperty("currently_playing_type", "track");
            body.add("item", queue.get(index));
            send(exchange, 200, body);
            return;
        }
        if ("PUT".equals(method) && "/play".equals(action)) {
            playing = true;
        } else if ("PUT".equals(method) && "/pause".equals(action)) {
            playing = false;
        } else if ("POST".equals(method) && "/next".equals(action)) {
            skip(1);
        } else if ("POST".equals(method) && "/previous".equals(action)) {
            skip(-1);
        } else {
            send(exchange, 404, error(404, "Service not found"));
            return;
        }
        System.out.println("[spotify] now " + (playing ? "playing " : "paused on ")
                + queue.get(index).getAsJsonObject().get("name") + " at " + progressMs + " ms");
        exchange.sendResponseHeaders(204, -1);
    }

    /** Brings the progress up to now, moving to the next track at the end of each one. */
    private void settle() {
        long now = System.currentTimeMillis();
        if (playing) progressMs += now - anchor;
        anchor = now;
        while (queue.size() > 0 && progressMs >= duration() && duration() > 0) {
            progressMs -= duration();
            index = (index + 1) % queue.size();
        }
    }

    private void skip(int step) {
        index = Math.floorMod(index + step, queue.size());
        progressMs = 0L;
    }

    private long duration() {
        JsonElement ms = queue.get(index).getAsJsonObject().get("duration_ms");
        return ms == null ? 0L : ms.getAsLong();
    }

    private static String challenge(String verifier) {
        if (verifier == null) return "";
        try {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static JsonObject error(int status, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("status", status);
        inner.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", inner);
        return body;
    }

    private static JsonObject tokenError(String code) {
        JsonObject body = new JsonObject();
        body.addProperty("error", code);
        return body;
    }
}
