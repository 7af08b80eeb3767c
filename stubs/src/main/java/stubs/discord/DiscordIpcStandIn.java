// Stand-in for Discord desktop's local RPC endpoint (the discord-ipc-0 Unix socket): answers the
// handshake and SET_ACTIVITY frames and logs each activity it is given.
package stubs.discord;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.ProtocolFamily;
import java.net.SocketAddress;
import java.net.StandardProtocolFamily;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

/**
 * Listens on {@code <dir>/discord-ipc-0}, where dir is the first of $XDG_RUNTIME_DIR, $TMPDIR,
 * $TMP, $TEMP, java.io.tmpdir, /tmp, as the client searches them (or the path given as the first
 * argument). Frames are little-endian [opcode][length] then UTF-8 JSON. Unix sockets need Java 16,
 * so the socket is opened by reflection while the code compiles at release 8.
 */
public final class DiscordIpcStandIn {

    private static final int HANDSHAKE = 0, FRAME = 1, CLOSE = 2, PING = 3, PONG = 4;

    public static void main(String[] args) throws Exception {
        // Only discord-ipc-0 is used, while Discord takes the first free name from discord-ipc-0
        // to discord-ipc-9.
        File socket = new File(args.length > 0 ? args[0] : new File(runtimeDir(), "discord-ipc-0").getPath());
        // A socket file left by an earlier run would make bind fail.
        if (socket.exists() && !socket.delete()) throw new IOException("cannot replace " + socket);
        socket.deleteOnExit();
        Object unix = StandardProtocolFamily.class.getField("UNIX").get(null);
        ServerSocketChannel server = (ServerSocketChannel) ServerSocketChannel.class
                .getMethod("open", ProtocolFamily.class).invoke(null, unix);
        server.bind((SocketAddress) Class.forName("java.net.UnixDomainSocketAddress")
                .getMethod("of", String.class).invoke(null, socket.getPath()));
        log("listening on " + socket);
        while (true) {
            SocketChannel client = server.accept();
            Thread thread = new Thread(() -> serve(client), "discord-ipc client");
            thread.setDaemon(true);
            thread.start();
        }
    }

    private static String runtimeDir() {
        for (String env : new String[]{"XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP"}) {
            String value = System.getenv(env);
            if (value != null && !value.isEmpty()) return value;
        }
        String tmp = System.getProperty("java.io.tmpdir");
        return tmp != null && !tmp.isEmpty() ? tmp : "/tmp";
    }

    private static void serve(SocketChannel client) {
        String app = null;
        try {
            while (true) {
                ByteBuffer header = readFully(client, 8).order(ByteOrder.LITTLE_ENDIAN);
                int opcode = header.getInt();
                int length = header.getInt();
                if (length < 0 || length > 1024 * 1024) throw new IOException("bad frame length " + length);
                JsonObject data = new JsonParser().parse(
                        new String(readFully(client, length).array(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (opcode == HANDSHAKE) {
                    if (!data.has("v") || data.get("v").getAsInt() != 1 || !data.has("client_id")) {
                        send(client, CLOSE, error("Invalid handshake"));
                        return;
                    }
                    app = data.get("client_id").getAsString();
                    log("handshake from app " + app);
                    send(client, FRAME, ready());
                } else if (opcode == FRAME && app != null) {
                    send(client, FRAME, command(data));
                } else if (opcode == PING) {
                    send(client, PONG, data);
                } else if (opcode == CLOSE) {
                    return;
                } else {
                    send(client, CLOSE, error("Unexpected opcode " + opcode));
                    return;
                }
            }
        } catch (IOException | RuntimeException e) {
            log("client gone: " + e);
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Answers a command frame; SET_ACTIVITY echoes the activity back, as Discord does. */
    private static JsonObject command(JsonObject frame) {
        String cmd = frame.has("cmd") ? frame.get("cmd").getAsString() : "";
        JsonObject reply = new JsonObject();
        reply.addProperty("cmd", cmd);
        if (frame.has("nonce")) reply.add("nonce", frame.get("nonce"));
        JsonObject args = frame.has("args") ? frame.getAsJsonObject("args") : new JsonObject();
        // Only SET_ACTIVITY is carried out here; every other command Discord knows, such as
        // SUBSCRIBE or AUTHORIZE, gets an error reply.
        if ("SET_ACTIVITY".equals(cmd)) {
            log("SET_ACTIVITY pid " + (args.has("pid") ? args.get("pid") : "?") + ": " + args.get("activity"));
            reply.add("data", args.get("activity"));
        } else {
            reply.addProperty("evt", "ERROR");
            JsonObject data = new JsonObject();
            data.addProperty("code", 4000);
            data.addProperty("message", "Unknown command " + cmd);
            reply.add("data", data);
        }
        return reply;
    }

    private static JsonObject ready() {
        JsonObject user = new JsonObject();
        // The user id is always "0" and the name is the local account's, where Discord gives the
        // signed-in user's own id and name.
        user.addProperty("id", "0");
        user.addProperty("username", System.getProperty("user.name", "standin"));
        JsonObject data = new JsonObject();
        // The READY data holds only v and user, whereas Discord's also carries a config object.
        data.addProperty("v", 1);
        data.add("user", user);
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", "DISPATCH");
        frame.addProperty("evt", "READY");
        frame.add("data", data);
        return frame;
    }

    private static JsonObject error(String message) {
        JsonObject data = new JsonObject();
        data.addProperty("code", 4000);
        data.addProperty("message", message);
        return data;
    }

    private static ByteBuffer readFully(SocketChannel channel, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) throw new IOException("closed");
        }
        buffer.flip();
        return buffer;
    }

    private static void send(SocketChannel channel, int opcode, JsonObject data) throws IOException {
        byte[] payload = data.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(8 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(opcode).putInt(payload.length).put(payload);
        frame.flip();
        while (frame.hasRemaining()) channel.write(frame);
    }

    private static void log(String message) {
        System.out.println("[discord-ipc] " + message);
    }
}
