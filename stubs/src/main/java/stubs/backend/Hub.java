// Stand-in for the Welsaro backend (an outside service): the protocol and all state, in memory.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Players (from the data file's "players" entry for their name, else its "defaults"), friends,
 * requests, messages, presence, parties and the console. Every method runs under the hub's lock.
 */
final class Hub {

    private static final int PAGE = 20;

    /** What the backend knows of one player, kept for as long as it runs. */
    static final class Player {
        final String name;
        UUID uuid;
        JsonObject role;
        boolean console;
        int coins;
        List<String> owned;
        List<String> emotes;
        JsonArray equipped = new JsonArray();
        JsonArray wheel = new JsonArray();
        final Set<UUID> friends = new LinkedHashSet<>();
        final Set<UUID> incoming = new LinkedHashSet<>();
        final Set<UUID> outgoing = new LinkedHashSet<>();
        final Map<UUID, Integer> unread = new HashMap<>();
        String presence = "menu";
        String server;
        Link link;
        List<Player> party;

        Player(String name) {
            this.name = name;
        }
    }

    private static final class Message {
        final String id;
        final long time;
        final Player from;
        final Player to;
        final String text;

        Message(String id, long time, Player from, Player to, String text) {
            this.id = id;
            this.time = time;
            this.from = from;
            this.to = to;
            this.text = text;
        }

        JsonObject json() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("time", time);
            json.addProperty("from", from.uuid.toString());
            json.addProperty("to", to.uuid.toString());
            json.addProperty("text", text);
            json.addProperty("fromName", from.name);
            return json;
        }
    }

    private final JsonObject data;
    private final Map<String, Player> players = new HashMap<>();
    private final Map<UUID, Player> byUuid = new HashMap<>();
    private final List<Link> links = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Set<String> banned = new HashSet<>();
    private boolean maintenance;
    /** Off: cape images answer 503, as when the backend's image host is down. */
    volatile boolean capeImages = true;
    private long lastMessageTime;

    Hub(JsonObject data) {
        this.data = data;
        for (String name : strings(data.getAsJsonArray("banned"))) banned.add(key(name));
        maintenance = data.has("maintenance") && data.get("maintenance").getAsBoolean();
    }

    // ------------------------------------------------------------------ links

    synchronized void opened(Link link) {
        links.add(link);
        JsonObject challenge = new JsonObject();
        challenge.addProperty("serverId", link.challenge);
        link.send("auth_challenge", challenge);
    }

    synchronized void closed(Link link, int code) {
        links.remove(link);
        Player player = link.player;
        if (player == null || player.link != link) {
            Backend.log("Socket closed (" + code + ") before auth");
            return;
        }
        player.link = null;
        leaveParty(player);
        Backend.log(player.name + " disconnected (" + code + ")");
        broadcastOnlineCount();
        sendFriendsToFriends(player);
    }

    /**
     * Voice: [mode 0 nearby / 1 party][listener count][listener UUIDs][pcm] in, each listener gets
     * [speaker UUID][pcm]; in party mode only listeners in the speaker's party.
     */
    synchronized void binary(Link link, byte[] frame) {
        Player player = link.player;
        if (player == null || frame.length < 2 || frame.length < 2 + (frame[1] & 0xFF) * 16) return;
        ByteBuffer in = ByteBuffer.wrap(frame);
        boolean party = in.get() == 1;
        int count = in.get() & 0xFF;
        List<Player> listeners = new ArrayList<>();
        for (int i = 0; i < count; i++) listeners.add(byUuid.get(new UUID(in.getLong(), in.getLong())));
        ByteBuffer out = ByteBuffer.allocate(16 + in.remaining());
        out.putLong(player.uuid.getMostSignificantBits()).putLong(player.uuid.getLeastSignificantBits()).put(in);
        for (Player other : listeners) {
            if (other != null && other != player && other.link != null
                    && (!party || player.party != null && player.party.contains(other))) {
                other.link.sendBinary(out.array());
            }
        }
    }

    synchronized void text(Link link, String text) {
        try {
            handle(link, text);
        } catch (RuntimeException e) {
            Backend.log("Bad packet " + text + ": " + e);
        }
    }

    private void handle(Link link, String text) {
        JsonObject envelope = new JsonParser().parse(text).getAsJsonObject();
        String type = str(envelope, "type", "");
        JsonObject in = envelope.has("data") && envelope.get("data").isJsonObject()
                ? envelope.getAsJsonObject("data") : new JsonObject();
        Player player = link.player;
        if (player == null) {
            if ("join".equals(type)) join(link, in);
            return;
        }
        switch (type) {
            case "console_command": {
                String command = str(in, "command", "help");
                Backend.log(player.name + " ran console command: " + command);
                List<String> lines = new ArrayList<>(Collections.singletonList("> " + command));
                lines.addAll(player.console ? command(command, player.name)
                        : Collections.singletonList("You don't have console access."));
                player.link.send("console", lines(lines));
                break;
            }
            case "emote": {
                JsonObject emote = new JsonObject();
                emote.addProperty("uuid", player.uuid.toString());
                emote.add("emote", in.has("emote") ? in.get("emote") : JsonNull.INSTANCE);
                Backend.log(player.name + " emote " + emote.get("emote") + " sent to " + (online().size() - 1) + " players");
                for (Player other : online()) if (other != player) other.link.send("emote", emote);
                break;
            }
            case "emote_wheel":
                player.wheel = in.has("slots") ? in.getAsJsonArray("slots") : new JsonArray();
                break;
            case "cosmetic_equip": {
                // Only owned cosmetics can be worn.
                player.equipped = new JsonArray();
                for (String id : strings(in.getAsJsonArray("equipped"))) {
                    if (player.owned.contains(id)) player.equipped.add(new JsonPrimitive(id));
                }
                Backend.log(player.name + " wears " + player.equipped);
                for (Player other : online()) if (other != player) other.link.send("cosmetics", cosmetics(player));
                break;
            }
            case "cosmetics_request":
                for (String id : strings(in.getAsJsonArray("uuids"))) {
                    Player other = byUuid.get(UUID.fromString(id));
                    if (other != null) player.link.send("cosmetics", cosmetics(other));
                }
                break;
            case "friend_request":
                friendRequest(player, players.get(key(str(in, "name", ""))), str(in, "name", ""));
                break;
            case "friend_accept":
            case "friend_deny":
            case "friend_remove":
                friendChange(player, type, byUuid.get(UUID.fromString(str(in, "uuid", ""))));
                break;
            case "send_message":
                sendMessage(player, byUuid.get(UUID.fromString(str(in, "to", ""))), str(in, "text", ""));
                break;
            case "history_request":
                Backend.log(player.name + " asked for messages with " + str(in, "friend", "") + " before " + str(in, "before", "0"));
                history(player, UUID.fromString(str(in, "friend", "")), in.has("before") ? in.get("before").getAsLong() : 0L);
                break;
            case "read": {
                UUID friend = UUID.fromString(str(in, "friend", ""));
                player.unread.remove(friend);
                Backend.log(player.name + " read the messages from " + (byUuid.containsKey(friend) ? byUuid.get(friend).name : friend));
                break;
            }
            case "presence":
                player.presence = str(in, "state", "menu");
                player.server = str(in, "server", null);
                Backend.log(player.name + " is now " + describe(player));
                sendFriendsToFriends(player);
                break;
            case "integrity_report":
                Backend.log("Integrity report from " + player.name + ": flags " + in.get("flags") + ", mods " + in.get("mods"));
                break;
            default:
                Backend.log("Ignored packet '" + type + "' from " + player.name);
        }
    }

    // ------------------------------------------------------------------ auth

    private void join(Link link, JsonObject in) {
        String name = str(in, "name", "Player");
        String uuid = str(in, "uuid", "");
        Player player = players.containsKey(key(name)) ? players.get(key(name)) : create(name);
        if (!link.challenge.equals(str(in, "serverId", ""))) {
            refuse(link, name, null, "The handshake did not match.");
        } else if (!uuid.replace("-", "").equalsIgnoreCase(hasJoined(name, link.challenge))) {
            // Mojang's session service has not seen this player join with our challenge (an offline
            // account, or a client that skipped the join): nobody proves it owns the account.
            refuse(link, name, null, "Your Minecraft account could not be verified.");
            link.close(1008, "Not verified");
        } else if (banned.contains(key(name))) {
            refuse(link, name, "banned", "You are banned from Welsaro.");
            link.close(4004, "Banned");
        } else if (maintenance && !player.console) {
            refuse(link, name, "maintenance", "Welsaro is down for maintenance. Please try again later.");
            link.close(4005, "Maintenance");
        } else if (player.link != null) {
            // Closed, so the client tries again: its old link may be closing as its new one joins.
            refuse(link, name, null, "This account is already connected to Welsaro.");
            link.close(1000, "Already connected");
        } else {
            player.uuid = UUID.fromString(uuid);
            byUuid.put(player.uuid, player);
            player.link = link;
            player.presence = "menu";
            player.server = null;
            link.player = player;
            accept(player);
        }
    }

    /**
     * The profile id (undashed) that the session service (sessionserver.mojang.com, through
     * -Djdk.net.hosts.file and the trust store stubs/backend.sh passes) saw join with the serverId, or
     * null.
     */
    private static String hasJoined(String name, String serverId) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://sessionserver.mojang.com/session/minecraft/hasJoined?username="
                    + URLEncoder.encode(name, "UTF-8") + "&serverId=" + URLEncoder.encode(serverId, "UTF-8")).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != 200) return null;
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return str(new JsonParser().parse(in).getAsJsonObject(), "id", null);
            }
        } catch (Exception e) {
            Backend.log("The session service could not be asked: " + e);
            return null;
        }
    }

    /** A failed auth result; flag ("banned" or "maintenance") is set true when given. */
    private void refuse(Link link, String name, String flag, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("success", false);
        if (flag != null) result.addProperty(flag, true);
        result.addProperty("message", message);
        link.send("auth_result", result);
        Backend.log("Refused " + name + ": " + message);
    }

    private JsonObject entry(String name) {
        JsonObject configured = data.getAsJsonObject("players");
        for (Map.Entry<String, JsonElement> entry : configured.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) return entry.getValue().getAsJsonObject();
        }
        return new JsonObject();
    }

    private Player create(String name) {
        JsonObject entry = entry(name);
        JsonObject defaults = data.getAsJsonObject("defaults");
        Player player = new Player(name);
        player.role = entry.has("role") ? entry.getAsJsonObject("role") : new JsonObject();
        player.console = entry.has("console") && entry.get("console").getAsBoolean();
        player.coins = (entry.has("coins") ? entry : defaults).get("coins").getAsInt();
        player.owned = strings((entry.has("owned") ? entry : defaults).getAsJsonArray("owned"));
        player.emotes = strings((entry.has("emotes") ? entry : defaults).getAsJsonArray("emotes"));
        players.put(key(name), player);
        return player;
    }

    private void accept(Player player) {
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        result.addProperty("console", player.console);
        result.addProperty("coins", player.coins);
        result.addProperty("coinsName", str(data, "coinsName", "Coins"));
        result.add("owned", array(player.owned));
        result.add("equipped", player.equipped);
        result.add("emotes", array(player.emotes));
        result.add("emoteWheel", player.wheel);
        result.add("role", player.role);
        player.link.send("auth_result", result);
        player.link.send("integrity_rules", data.getAsJsonObject("integrityRules"));
        player.link.send("friends", friends(player));
        for (Player other : online()) {
            other.link.send("player_info", playerInfo(player));
            if (other != player) player.link.send("player_info", playerInfo(other));
        }
        Backend.log(player.name + " signed in (" + player.uuid + ", role " + str(player.role, "id", "default")
                + (player.console ? ", console" : "") + ")");
        broadcastOnlineCount();
        sendFriendsToFriends(player);
    }

    // ------------------------------------------------------------------ friends and messages

    private void friendRequest(Player player, Player target, String name) {
        if (target == null || target == player || target.uuid == null) {
            Backend.log(player.name + " asked for unknown player '" + name + "'");
            return;
        }
        if (player.friends.contains(target.uuid)) return;
        if (player.incoming.contains(target.uuid)) {
            // They had already asked us: that makes a friendship.
            friendChange(player, "friend_accept", target);
            return;
        }
        player.outgoing.add(target.uuid);
        target.incoming.add(player.uuid);
        Backend.log(player.name + " sent a friend request to " + target.name);
        sendFriends(player);
        sendFriends(target);
    }

    private void friendChange(Player player, String type, Player other) {
        if (other == null) return;
        boolean accept = type.equals("friend_accept") && player.incoming.contains(other.uuid);
        // Deny and remove both end a request in either direction; remove also ends a friendship.
        player.incoming.remove(other.uuid);
        player.outgoing.remove(other.uuid);
        other.incoming.remove(player.uuid);
        other.outgoing.remove(player.uuid);
        if (accept) {
            player.friends.add(other.uuid);
            other.friends.add(player.uuid);
        } else if (type.equals("friend_remove")) {
            player.friends.remove(other.uuid);
            other.friends.remove(player.uuid);
        }
        Backend.log(player.name + ": " + type + " " + other.name);
        sendFriends(player);
        sendFriends(other);
    }

    private void sendMessage(Player player, Player to, String text) {
        if (to == null || !player.friends.contains(to.uuid) || text.trim().isEmpty()) return;
        lastMessageTime = Math.max(System.currentTimeMillis(), lastMessageTime + 1);
        Message message = new Message("m" + (messages.size() + 1), lastMessageTime, player, to, text.trim());
        messages.add(message);
        to.unread.merge(player.uuid, 1, Integer::sum);
        Backend.log("Message " + player.name + " -> " + to.name + ": " + message.text);
        player.link.send("message", message.json());
        if (to.link != null) to.link.send("message", message.json());
    }

    private void history(Player player, UUID friend, long before) {
        List<Message> older = new ArrayList<>();
        for (Message message : messages) {
            boolean between = message.from == player && message.to.uuid.equals(friend)
                    || message.to == player && message.from.uuid.equals(friend);
            if (between && (before == 0 || message.time < before)) older.add(message);
        }
        JsonArray page = new JsonArray();
        for (Message message : older.subList(Math.max(0, older.size() - PAGE), older.size())) page.add(message.json());
        JsonObject out = new JsonObject();
        out.addProperty("friend", friend.toString());
        out.add("messages", page);
        out.addProperty("more", older.size() > PAGE);
        player.link.send("history", out);
    }

    private JsonObject friends(Player player) {
        JsonArray friends = new JsonArray();
        for (UUID id : player.friends) {
            Player friend = byUuid.get(id);
            JsonObject entry = person(friend);
            entry.addProperty("online", friend.link != null);
            entry.addProperty("presence", friend.presence);
            entry.addProperty("server", friend.server);
            entry.addProperty("unread", player.unread.containsKey(id) ? player.unread.get(id) : 0);
            entry.add("role", friend.role);
            friends.add(entry);
        }
        JsonObject out = new JsonObject();
        out.add("friends", friends);
        out.add("incoming", people(player.incoming));
        out.add("outgoing", people(player.outgoing));
        return out;
    }

    private JsonArray people(Set<UUID> ids) {
        JsonArray out = new JsonArray();
        for (UUID id : ids) out.add(person(byUuid.get(id)));
        return out;
    }

    private static JsonObject person(Player player) {
        JsonObject out = new JsonObject();
        out.addProperty("uuid", player.uuid.toString());
        out.addProperty("name", player.name);
        return out;
    }

    private void sendFriends(Player player) {
        if (player.link != null) player.link.send("friends", friends(player));
    }

    private void sendFriendsToFriends(Player player) {
        for (UUID id : player.friends) sendFriends(byUuid.get(id));
    }

    // ------------------------------------------------------------------ parties

    private void leaveParty(Player player) {
        List<Player> party = player.party;
        if (party == null) return;
        party.remove(player);
        player.party = null;
        if (player.link != null) player.link.send("party", party(Collections.<Player>emptyList()));
        sendParty(party);
    }

    /** Console: the named online players leave their parties and, when two or more, form one. */
    private List<String> formParty(String line) {
        List<Player> party = new ArrayList<>();
        String[] names = line.trim().split("\\s+");
        for (int i = 1; i < names.length; i++) {
            Player player = players.get(key(names[i]));
            if (player == null || player.link == null) return Collections.singletonList("Not online: " + names[i]);
            if (!party.contains(player)) party.add(player);
        }
        if (party.isEmpty()) return Collections.singletonList("Usage: party <name> [name...]");
        for (Player player : party) leaveParty(player);
        if (party.size() == 1) return Collections.singletonList(party.get(0).name + " left the party");
        StringBuilder out = new StringBuilder("Party:");
        for (Player player : party) {
            player.party = party;
            out.append(' ').append(player.name);
        }
        sendParty(party);
        return Collections.singletonList(out.toString());
    }

    private void sendParty(List<Player> party) {
        for (Player member : party) if (member.link != null) member.link.send("party", party(party));
    }

    private static JsonObject party(List<Player> party) {
        JsonArray members = new JsonArray();
        for (Player member : party) members.add(person(member));
        JsonObject out = new JsonObject();
        out.add("members", members);
        return out;
    }

    // ------------------------------------------------------------------ console

    /** Runs a console command (from a client with console access, or typed on standard input). */
    synchronized List<String> command(String line, String by) {
        String[] words = line.split("\\s+", 3);
        String command = words[0].toLowerCase(Locale.ROOT);
        Player target = words.length > 1 ? players.get(key(words[1])) : null;
        switch (command) {
            case "help":
                return Collections.singletonList("Commands: help, online, players, say <text>, block <name> [message], "
                        + "ban <name>, unban <name>, maintenance on|off, capes on|off, coins <name> <amount>, give <name> <id...>, console <name> on|off, "
                        + "party <name> [name...]");
            case "online":
                return Collections.singletonList(online().size() + " players online");
            case "players": {
                List<String> out = new ArrayList<>();
                for (Player player : online()) out.add(player.name + " - " + describe(player));
                return out.isEmpty() ? Collections.singletonList("Nobody is online") : out;
            }
            case "say": {
                String text = line.substring(words[0].length()).trim();
                for (Player player : online()) player.link.send("console", lines(Collections.singletonList("[" + by + "] " + text)));
                return Collections.singletonList("Broadcast sent to " + online().size() + " players");
            }
            case "block": {
                if (target == null || target.link == null) return Collections.singletonList("Not online: " + arg(words));
                JsonObject order = new JsonObject();
                order.addProperty("message", words.length > 2 ? words[2] : "Welsaro closed the game: a cheat client was detected.");
                target.link.send("integrity_block", order);
                Backend.log("Block order sent to " + target.name + " by " + by);
                return Collections.singletonList("Block order sent to " + target.name);
            }
            case "ban":
                banned.add(key(arg(words)));
                if (target != null && target.link != null) {
                    refuse(target.link, target.name, "banned", "You are banned from Welsaro.");
                    target.link.close(4004, "Banned");
                }
                return Collections.singletonList("Banned " + arg(words));
            case "unban":
                return Collections.singletonList(banned.remove(key(arg(words))) ? "Unbanned " + arg(words) : "Not banned: " + arg(words));
            case "maintenance":
                maintenance = "on".equalsIgnoreCase(arg(words));
                for (Player player : online()) {
                    if (maintenance && !player.console) {
                        refuse(player.link, player.name, "maintenance", "Welsaro is down for maintenance. Please try again later.");
                        player.link.close(4005, "Maintenance");
                    }
                }
                return Collections.singletonList("Maintenance " + (maintenance ? "on" : "off"));
            case "capes":
                capeImages = !"off".equalsIgnoreCase(arg(words));
                return Collections.singletonList("Cape images " + (capeImages ? "on" : "off"));
            case "coins": {
                if (target == null || words.length < 3) return Collections.singletonList("Usage: coins <name> <amount>");
                target.coins = Integer.parseInt(words[2].trim());
                JsonObject coins = new JsonObject();
                coins.addProperty("coins", target.coins);
                coins.addProperty("name", str(data, "coinsName", "Coins"));
                if (target.link != null) target.link.send("coins", coins);
                return Collections.singletonList(target.name + " now has " + target.coins + " coins");
            }
            case "give": {
                // Nothing is owned by default (an unpaid stand-in): a test grants cosmetics and
                // emotes here; they reach the client with its next sign-in.
                if (words.length < 3) return Collections.singletonList("Usage: give <name> <id> [id...]");
                Player player = target != null ? target : create(words[1]);
                for (String id : words[2].trim().split("\\s+")) {
                    player.owned.add(id);
                    player.emotes.add(id);
                }
                return Collections.singletonList(player.name + " now owns " + player.owned);
            }
            case "console":
                // Takes effect with the player's next sign-in, as the auth result carries it.
                if (target == null || words.length < 3) return Collections.singletonList("Usage: console <name> on|off");
                target.console = "on".equalsIgnoreCase(words[2].trim());
                return Collections.singletonList(target.name + (target.console ? " may" : " may not") + " use the console from the next sign-in");
            case "party":
                return formParty(line);
            default:
                return Collections.singletonList("Unknown command '" + command + "' - try help");
        }
    }

    // ------------------------------------------------------------------ HTTP

    synchronized String config() {
        return data.getAsJsonObject("config").toString();
    }

    /** The cosmetics catalogue beyond the client's built-in ones: {cosmetics: [...]}. */
    synchronized String cosmetics() {
        JsonObject out = new JsonObject();
        out.add("cosmetics", data.getAsJsonArray("cosmetics"));
        return out.toString();
    }

    /** The featured servers, each with the number of signed-in players on it right now. */
    synchronized String servers() {
        JsonArray out = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("servers")) {
            JsonObject server = new JsonParser().parse(element.toString()).getAsJsonObject();
            String address = str(server, "address", "");
            int count = 0;
            for (Player player : online()) if (address.equalsIgnoreCase(player.server)) count++;
            server.addProperty("players", count);
            server.addProperty("icon", "/icons/" + address.replaceAll("[^A-Za-z0-9.-]", "_") + ".png");
            out.add(server);
        }
        return out.toString();
    }

    // ------------------------------------------------------------------ helpers

    private List<Player> online() {
        List<Player> out = new ArrayList<>();
        for (Link link : links) if (link.player != null && link.player.link == link) out.add(link.player);
        return out;
    }

    private void broadcastOnlineCount() {
        JsonObject count = new JsonObject();
        count.addProperty("count", online().size());
        for (Player player : online()) player.link.send("online_count", count);
    }

    private static JsonObject playerInfo(Player player) {
        JsonObject info = new JsonObject();
        info.addProperty("uuid", player.uuid.toString());
        info.add("role", player.role);
        return info;
    }

    private static JsonObject cosmetics(Player player) {
        JsonObject out = new JsonObject();
        out.addProperty("uuid", player.uuid.toString());
        out.add("equipped", player.equipped);
        return out;
    }

    private static String describe(Player player) {
        return "ingame".equals(player.presence)
                ? "in game" + (player.server == null ? " (singleplayer)" : " on " + player.server) : "in the menus";
    }

    private static JsonObject lines(List<String> lines) {
        JsonObject out = new JsonObject();
        out.add("lines", array(lines));
        return out;
    }

    private static JsonArray array(List<String> values) {
        JsonArray out = new JsonArray();
        for (String value : values) out.add(new JsonPrimitive(value));
        return out;
    }

    private static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<>();
        if (array != null) for (JsonElement element : array) out.add(element.getAsString());
        return out;
    }

    private static String str(JsonObject object, String key, String def) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? def : value.getAsString();
    }

    private static String arg(String[] words) {
        return words.length > 1 ? words[1] : "";
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }
}
