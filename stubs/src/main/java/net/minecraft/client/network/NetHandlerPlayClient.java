// Stand-in for Minecraft 1.8.9: the client's connection to the server of the world it plays in.
// The stand-in's worlds are local, so the "server" answers here: chat is echoed back to the
// sender as "<name> text", commands run in the local world (CommandHandler). On a server the
// stand-in joined, the connection is held open without a protocol and the same answers apply.
package net.minecraft.client.network;

import java.io.IOException;
import java.net.Socket;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiDownloadTerrain;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.command.CommandHandler;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.WorldSettings;
import net.minecraft.world.WorldType;
import net.minecraft.world.storage.WorldInfo;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.MinecraftForge;

public class NetHandlerPlayClient {
    private final Minecraft mc;
    /** The server's connection; null in singleplayer, whose server runs in this process. */
    private final Socket connection;
    private final Map<UUID, NetworkPlayerInfo> players = new LinkedHashMap<UUID, NetworkPlayerInfo>();

    public NetHandlerPlayClient(Minecraft mc, Socket connection, GameProfile self) {
        this.mc = mc;
        this.connection = connection;
        addPlayer(self);
    }

    /** The server's join: a survival world as on that server, entered once loaded. */
    public void func_147282_a() {
        // Survival mode and seed 0 are fixed here; the game takes the mode and world settings from
        // the join packet.
        mc.field_71442_b = new PlayerControllerMP(WorldSettings.GameType.SURVIVAL);
        mc.func_71403_a(new WorldClient(this, new WorldInfo(new WorldSettings(0L, WorldSettings.GameType.SURVIVAL,
                false, false, WorldType.field_77138_c), "MpServer")));
        mc.func_147108_a(new GuiDownloadTerrain());
    }

    /** A player the server lists (the tab list), as its player list packet adds one. */
    public void addPlayer(GameProfile profile) {
        players.put(profile.getId(), new NetworkPlayerInfo(profile));
    }

    /** Closes the connection to the server. */
    public void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException ignored) {
            // Closing only fails when the socket is already closed.
        }
    }

    public NetworkPlayerInfo func_175102_a(UUID id) {
        return players.get(id);
    }

    public Collection<NetworkPlayerInfo> func_175106_d() {
        return players.values();
    }

    /** Sends a chat line; the local server answers it at once. */
    public void sendChat(String sender, String message) {
        if (message.startsWith("/")) {
            String answer = CommandHandler.func_71556_a(mc.field_71439_g, message.substring(1));
            if (answer != null) {
                handleChat(new ChatComponentText(answer), (byte) 1);
            }
        } else {
            handleChat(new ChatComponentText("<" + sender + "> " + message), (byte) 0);
        }
    }

    /** A chat message from the server: Forge handlers may change or cancel it before it shows. */
    public void handleChat(IChatComponent message, byte type) {
        ClientChatReceivedEvent event = new ClientChatReceivedEvent(type, message);
        if (!MinecraftForge.EVENT_BUS.post(event) && event.message != null) {
            // Every type goes to the chat box here; the game shows type 2 above the hotbar
            // instead.
            mc.field_71456_v.func_146158_b().func_146227_a(event.message);
        }
    }
}
