// Stand-in for Minecraft 1.8.9: the client's connection to the server of the world it plays in.
// The stand-in's worlds are local, so the "server" answers here: chat is echoed back to the
// sender as "<name> text", commands run in the local world (CommandHandler).
package net.minecraft.client.network;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.command.CommandHandler;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.MinecraftForge;

public class NetHandlerPlayClient {
    private final Minecraft mc;
    private final Map<UUID, NetworkPlayerInfo> players = new LinkedHashMap<UUID, NetworkPlayerInfo>();

    public NetHandlerPlayClient(Minecraft mc, GameProfile self) {
        this.mc = mc;
        players.put(self.getId(), new NetworkPlayerInfo(self));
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
            handleChat(new ChatComponentText(CommandHandler.func_71556_a(mc.field_71439_g, message.substring(1))), (byte) 1);
        } else {
            handleChat(new ChatComponentText("<" + sender + "> " + message), (byte) 0);
        }
    }

    /** A chat message from the server: Forge handlers may change or cancel it before it shows. */
    public void handleChat(IChatComponent message, byte type) {
        ClientChatReceivedEvent event = new ClientChatReceivedEvent(type, message);
        if (!MinecraftForge.EVENT_BUS.post(event) && event.message != null) {
            mc.field_71456_v.func_146158_b().func_146227_a(event.message);
        }
    }
}
