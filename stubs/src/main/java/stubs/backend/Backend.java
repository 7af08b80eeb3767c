// Stand-in for the Welsaro backend (an outside service): one port serving the client's WebSocket
// protocol and the plain HTTP GETs /api/config, /api/servers, /api/cosmetics and their images.
package stubs.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Starts the stand-in: {@code Backend [data.json] [port]} (defaults stubs/backend.json, 8080).
 * Lines typed on standard input run as console commands.
 */
public final class Backend {

    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    public static void main(String[] args) throws Exception {
        File dataFile = new File(args.length > 0 ? args[0] : "stubs/backend.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        Hub hub = new Hub(data);
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        log("Welsaro backend stand-in on http://localhost:" + port + " and ws://localhost:" + port
                + " (data " + dataFile + ")");

        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.trim().isEmpty()) {
                        for (String out : hub.command(line.trim(), "console")) log(out);
                    }
                }
            } catch (IOException ignored) {
                // no console
            }
        }, "console");
        console.setDaemon(true);
        console.start();

        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket, hub), "conn-" + socket.getPort()).start();
        }
    }

    static synchronized void log(String line) {
        System.out.println(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + line);
    }

    /** Reads the HTTP request; a WebSocket upgrade becomes a {@link Link}, anything else a GET reply. */
    private static void serve(Socket socket, Hub hub) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String request = readLine(in);
            Map<String, String> headers = new HashMap<>();
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            String[] parts = request.split(" ");
            String path = parts.length > 1 ? parts[1] : "/";
            if ("websocket".equalsIgnoreCase(headers.get("upgrade")) && headers.containsKey("sec-websocket-key")) {
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((headers.get("sec-websocket-key") + WS_GUID).getBytes(StandardCharsets.UTF_8)));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                log("Socket opened from port " + socket.getPort() + " (client " + headers.get("x-welsaro-version")
                        + ", Minecraft " + headers.get("x-welsaro-minecraft") + ")");
                new Link(socket, hub).run();
                return;
            }
            if (!"GET".equals(parts[0])) {
                reply(out, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/config")) {
                reply(out, 200, "application/json", hub.config().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/servers")) {
                reply(out, 200, "application/json", hub.servers().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/cosmetics")) {
                reply(out, 200, "application/json", hub.cosmetics().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/icons/") && path.endsWith(".png")) {
                reply(out, 200, "image/png", image(path, 64, 64));
            } else if (path.startsWith("/capes/") && !hub.capeImages) {
                reply(out, 503, "text/plain", "Cape images are off".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/capes/") && path.endsWith(".png")) {
                reply(out, 200, "image/png", image(path, 64, 32));
            } else if (path.startsWith("/capes/") && path.endsWith(".gif")) {
                reply(out, 200, "image/gif", gif(path));
            } else {
                reply(out, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
            log("GET " + path);
        } catch (Exception e) {
            log("Connection failed: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    private static void reply(OutputStream out, int status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    /** A plain image (server icon or cape texture) in a colour taken from its path. */
    private static byte[] image(String path, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xFFFF) / 65535.0F, 0.55F, 0.85F);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** An animated cape: four frames of a quarter second, the colour taken from the path and frame. */
    private static byte[] gif(String path) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(gif)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int frame = 0; frame < 4; frame++) {
                BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.HSBtoRGB((path.hashCode() & 0xFFFF) / 65535.0F + frame / 4.0F, 0.55F, 0.85F);
                for (int y = 0; y < 32; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                String format = meta.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
                control.setAttribute("delayTime", "25");
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(image, null, meta), null);
            }
            writer.endWriteSequence();
        }
        return gif.toByteArray();
    }
}
