package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Featured servers for the Discover screen, fetched from the Welsaro backend. */
public final class FeaturedServers {

    /** One featured server. The icon is an absolute image URL, or null. */
    public static final class Server {
        public final String name;
        public final String address;
        public final String icon;
        /** Players online, or -1 when the backend did not say. */
        public final int players;

        public Server(String name, String address, String icon, int players) {
            this.name = name;
            this.address = address;
            this.icon = icon;
            this.players = players;
        }
    }

    /**
     * Always replaced as a whole with an unmodifiable list, never changed in place, so readers on
     * other threads see a complete list.
     */
    private static volatile List<Server> servers = Collections.emptyList();
    private static volatile boolean loading;
    private static volatile String error;

    private FeaturedServers() {
    }

    public static List<Server> get() {
        return servers;
    }

    public static boolean isLoading() {
        return loading;
    }

    /** Why the last refresh failed, or null. */
    public static String getError() {
        return error;
    }

    /**
     * Fetches GET /api/servers on a daemon thread. A failed fetch keeps the list it had, so the
     * screen still shows what was loaded before. Calls made while one runs are ignored.
     */
    public static synchronized void refresh() {
        if (loading) {
            return;
        }
        loading = true;
        Thread thread = new Thread(() -> {
            try {
                byte[] body = Http.getBytes(BuildConfig.httpBase() + "/api/servers");
                List<Server> list = new ArrayList<>();
                // The body must be a JSON array, or the fetch fails; entries that are not objects
                // are skipped.
                for (JsonElement element : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonArray()) {
                    if (!element.isJsonObject()) continue;
                    JsonObject server = element.getAsJsonObject();
                    String address = JsonUtil.string(server, "address", null);
                    // An entry without an address can't be joined, so it is left out.
                    if (address == null || address.isEmpty()) continue;
                    String name = JsonUtil.string(server, "name", null);
                    // A missing or non-primitive players value becomes -1.
                    int players = server.has("players") && server.get("players").isJsonPrimitive()
                            ? server.get("players").getAsInt() : -1;
                    // Relative icon paths are served by the backend itself.
                    list.add(new Server(name == null || name.isEmpty() ? address : name, address,
                            BuildConfig.resolve(JsonUtil.string(server, "icon", null)), players));
                }
                // The list is published only once every entry has parsed; a failure part-way
                // leaves the previous list in place.
                servers = Collections.unmodifiableList(list);
                error = null;
            } catch (Exception e) {
                error = "Couldn't load the server list.";
                Welsaro.LOGGER.warn("Could not load featured servers: {}", e.toString());
            } finally {
                // Cleared on success and failure alike, so the next refresh can start.
                loading = false;
            }
        }, "Welsaro Servers");
        // Daemon, so a slow request does not keep the game from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    /** Fills an empty list with sample entries, so the screen can be previewed without a backend. */
    public static void populatePreview() {
        // Loaded data is never overwritten by samples.
        if (!servers.isEmpty()) {
            return;
        }
        List<Server> list = new ArrayList<>();
        list.add(new Server("Hypixel", "mc.hypixel.net", null, 41250));
        list.add(new Server("Minemen Club", "minemen.club", null, 3120));
        list.add(new Server("Local Test Server", "localhost:25565", null, -1));
        servers = Collections.unmodifiableList(list);
    }
}
