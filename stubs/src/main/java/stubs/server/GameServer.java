// Stand-in for a Minecraft game server (as the client joins one): it accepts TCP connections on its
// port and holds each open until the client closes it, logging both. It speaks no protocol.
package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

public final class GameServer {
    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 25565);
        System.out.println("[server] game server stand-in listening on " + server.getLocalSocketAddress());
        while (true) {
            final Socket client = server.accept();
            System.out.println("[server] connection from " + client.getRemoteSocketAddress());
            new Thread(() -> {
                try (InputStream in = client.getInputStream()) {
                    while (in.read() >= 0) {
                        // Nothing is understood: the bytes are dropped.
                    }
                } catch (IOException ignored) {
                    // A reset counts as closed.
                }
                System.out.println("[server] " + client.getRemoteSocketAddress() + " closed the connection");
            }).start();
        }
    }
}
