// Stand-in for the HTTPS services the client calls by fixed host name: Mojang's session server
// (sessionserver.mojang.com, the join of SocketManager.authenticate, and hasJoined, which the backend stand-in
// asks), the Minecraft services profile and skin
// API (api.minecraftservices.com, as SkinManager calls it), the player-head images (mc-heads.net,
// as HeadCache calls it) and Spotify's accounts and Web API (accounts.spotify.com, api.spotify.com,
// served by stubs.spotify.SpotifyStandIn). All state is kept in memory.
package stubs.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

import stubs.spotify.SpotifyStandIn;

/**
 * One HTTPS server (default port 443) that answers by the Host header. The certificate is the
 * default SSL context's (-Djavax.net.ssl.keyStore=...; stubs/services.sh makes it with keytool).
 * The skin API knows a player by the access token the game sent with its last session join, as
 * the real API knows the token's owner; a token that never joined is refused with 401.
 */
public final class Services implements HttpHandler {

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final SpotifyStandIn spotify = new SpotifyStandIn();
    /** Access token -> profile id (undashed, lower case), from session joins. */
    private final Map<String, String> owners = new ConcurrentHashMap<>();
    /** Server id -> profile id of the session join made with it, for hasJoined. */
    private final Map<String, String> joins = new ConcurrentHashMap<>();
    /** Profile id -> {texture hash, variant} of the active skin. */
    private final Map<String, String[]> skins = new ConcurrentHashMap<>();
    /** Texture hash -> PNG. */
    private final Map<String, byte[]> textures = new ConcurrentHashMap<>();

    private Services() throws IOException {
    }

    public static void main(String[] args) throws Exception {
        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        Services services = new Services();
        server.createContext("/", services);
        server.start();
        log("services stand-in listening on " + server.getAddress());
        // Console: "premium on|off" makes the Spotify account a paid one or a free one.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().startsWith("premium ")) services.spotify.setPremium(line.trim().endsWith(" on"));
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        if (host.endsWith(".spotify.com")) {
            spotify.handle(exchange);
            return;
        }
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            log(method + " " + host + path);
            if ("sessionserver.mojang.com".equals(host) && "POST".equals(method) && "/session/minecraft/join".equals(path)) {
                join(exchange);
            } else if ("sessionserver.mojang.com".equals(host) && "GET".equals(method)
                    && "/session/minecraft/hasJoined".equals(path)) {
                hasJoined(exchange);
            } else if ("api.minecraftservices.com".equals(host) && path.startsWith("/textures/")) {
                byte[] png = textures.get(path.substring("/textures/".length()));
                if (png == null) send(exchange, 404, error("Not found"));
                else send(exchange, 200, "image/png", png);
            } else if ("api.minecraftservices.com".equals(host) && path.startsWith("/minecraft/profile")) {
                profileApi(exchange, method, path.substring("/minecraft/profile".length()));
            } else if ("mc-heads.net".equals(host) && "GET".equals(method) && path.startsWith("/avatar/")) {
                String[] parts = path.substring("/avatar/".length()).split("/");
                int size = parts.length > 1 && parts[1].matches("\\d{1,3}") ? Math.max(8, Integer.parseInt(parts[1])) : 64;
                // The path part is only looked up as a profile id, and a player with no skin kept
                // here gets a flat grey square. mc-heads.net also takes player names and draws the
                // player's real or default skin.
                send(exchange, 200, "image/png", head(parts[0].replace("-", "").toLowerCase(), size));
            } else {
                send(exchange, 404, error("Not found"));
            }
        } catch (RuntimeException e) {
            log("failed: " + e);
            send(exchange, 500, error(e.toString()));
        } finally {
            exchange.close();
        }
    }

    /** The game's join before it meets a server: any token is accepted (but an empty one) and logged. */
    private void join(HttpExchange exchange) throws IOException {
        JsonObject body = new JsonParser().parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        String token = body.has("accessToken") ? body.get("accessToken").getAsString() : "";
        String profile = body.has("selectedProfile") ? body.get("selectedProfile").getAsString().toLowerCase() : "";
        if (token.isEmpty() || !profile.matches("[0-9a-f]{32}")) {
            log("join refused: no token or profile (" + profile + ")");
            send(exchange, 403, error("Invalid token."));
            return;
        }
        owners.put(token, profile);
        if (body.has("serverId")) joins.put(body.get("serverId").getAsString(), profile);
        log("join: profile " + profile + " to server " + body.get("serverId"));
        exchange.sendResponseHeaders(204, -1);
    }

    /** A server's check of a player: the profile that joined with the serverId, or 204 when nobody did. */
    private void hasJoined(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String id = joins.get(String.valueOf(query.get("serverId")));
        log("hasJoined " + query.get("username") + " to server " + query.get("serverId") + ": " + (id == null ? "nobody" : id));
        if (id == null) {
            exchange.sendResponseHeaders(204, -1);
            return;
        }
        JsonObject profile = new JsonObject();
        profile.addProperty("id", id);
        // The name is the one the query asked for, and properties stays empty. Mojang's answer
        // gives the account's own name and a textures property.
        profile.addProperty("name", query.get("username"));
        profile.add("properties", new JsonArray());
        send(exchange, 200, "application/json", profile.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void profileApi(HttpExchange exchange, String method, String action) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String id = auth == null || !auth.startsWith("Bearer ") ? null : owners.get(auth.substring(7));
        if (id == null) {
            send(exchange, 401, error("Unauthorized"));
            return;
        }
        if ("POST".equals(method) && "/skins".equals(action)) {
            Map<String, byte[]> form = multipart(exchange);
            String variant = form.containsKey("variant") ? new String(form.get("variant"), StandardCharsets.UTF_8) : "classic";
            BufferedImage image = form.containsKey("file") ? ImageIO.read(new ByteArrayInputStream(form.get("file"))) : null;
            if (image == null || image.getWidth() != 64 || (image.getHeight() != 64 && image.getHeight() != 32)) {
                send(exchange, 400, error("Could not validate image data."));
                return;
            }
            if (!variant.equals("classic") && !variant.equals("slim")) {
                send(exchange, 400, error("Invalid skin variant " + variant));
                return;
            }
            String hash = sha1(form.get("file"));
            textures.put(hash, form.get("file"));
            skins.put(id, new String[] {hash, variant});
            log("skin of " + id + " is now " + hash + " (" + variant + ")");
        } else if ("DELETE".equals(method) && "/skins/active".equals(action)) {
            skins.remove(id);
            log("skin of " + id + " reset");
        } else if (!"GET".equals(method) || !action.isEmpty()) {
            send(exchange, 404, error("Not found"));
            return;
        }
        // This profile has no name field, unlike the Minecraft services API, whose profile
        // includes the player's name.
        JsonObject profile = new JsonObject();
        profile.addProperty("id", id);
        JsonArray list = new JsonArray();
        String[] skin = skins.get(id);
        if (skin != null) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", skin[0]);
            entry.addProperty("state", "ACTIVE");
            // Plain http, as Mojang gives its texture links.
            entry.addProperty("url", "http://api.minecraftservices.com/textures/" + skin[0]);
            entry.addProperty("variant", skin[1].toUpperCase());
            list.add(entry);
        }
        profile.add("skins", list);
        profile.add("capes", new JsonArray());
        send(exchange, 200, "application/json", profile.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The face (and the hat layer over it) of the player's kept skin, scaled; a plain grey face without one. */
    private byte[] head(String id, int size) throws IOException {
        String[] skin = skins.get(id);
        BufferedImage out = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        if (skin == null) {
            g.setColor(new java.awt.Color(0x7A7A86));
            g.fillRect(0, 0, size, size);
        } else {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(textures.get(skin[0])));
            g.drawImage(image, 0, 0, size, size, 8, 8, 16, 16, null);
            g.drawImage(image, 0, 0, size, size, 40, 8, 48, 16, null);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        return png.toByteArray();
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return parts;
        // ISO-8859-1 keeps every byte as one char, so the file comes back unchanged.
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + type.substring(at + 9)))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(end < 0 ? "" : part.substring(0, end));
            if (!name.find()) continue;
            String content = part.substring(end + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("errorMessage", message);
        return body;
    }

    // readAll and the JSON send serve stubs.spotify.SpotifyStandIn too.
    /** The fields of a query string or form body. */
    public static Map<String, String> query(String raw) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void log(String message) {
        System.out.println("[services] " + message);
    }
}
