// Stand-in for Minecraft 1.8.9: the singleplayer server. The stand-in's world lives on the
// client, so this only keeps the world's folder and, once opened to LAN, the listening port.
package net.minecraft.server.integrated;

import java.io.IOException;
import java.net.ServerSocket;

import net.minecraft.world.WorldSettings;

import org.apache.logging.log4j.LogManager;

public class IntegratedServer {
    private final String folderName;
    private ServerSocket lanSocket;

    public IntegratedServer(String folderName) {
        this.folderName = folderName;
    }

    public String func_71270_I() {
        return folderName;
    }

    /** Opens the world to LAN on a free port; returns the port, or null when that fails. */
    public String func_71206_a(WorldSettings.GameType gameType, boolean allowCheats) {
        try {
            // Both arguments are ignored and no connection is ever accepted, unlike the game.
            lanSocket = new ServerSocket(0);
            LogManager.getLogger().info("Started on {}", lanSocket.getLocalPort());
            return String.valueOf(lanSocket.getLocalPort());
        } catch (IOException e) {
            return null;
        }
    }

    public boolean func_71344_c() {
        return lanSocket != null;
    }

    /** Stops the server: the LAN port is closed. */
    public void func_71263_m() {
        try {
            if (lanSocket != null) {
                lanSocket.close();
            }
        } catch (IOException ignored) {
            // Closing a listening socket only fails when it is already closed.
        }
    }
}
