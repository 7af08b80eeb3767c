// Stand-in for Minecraft 1.8.9: connecting to a server. The stand-in reaches the address over
// TCP but does not speak the game's protocol: once connected it holds the connection open and
// enters a plain world as on that server (NetHandlerPlayClient's join), the server data kept.
package net.minecraft.client.multiplayer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.network.NetHandlerPlayClient;

public class GuiConnecting extends GuiScreen {
    private final GuiScreen parent;
    private volatile String status = "Connecting to the server...";

    public GuiConnecting(GuiScreen parent, final Minecraft mc, ServerData server) {
        this.parent = parent;
        mc.func_71403_a(null);
        mc.func_71351_a(server);
        final String address = server.field_78845_b;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int colon = address.lastIndexOf(':');
                String host = colon < 0 ? address : address.substring(0, colon);
                final Socket socket = new Socket();
                try {
                    // No SRV lookup here, and a bad port fails; Minecraft falls back to 25565.
                    int port = colon < 0 ? 25565 : Integer.parseInt(address.substring(colon + 1));
                    socket.connect(new InetSocketAddress(host, port), 5000);
                    mc.func_152344_a(new Runnable() {
                        @Override
                        public void run() {
                            // Cancelled: another screen is open by now.
                            if (mc.field_71462_r != GuiConnecting.this) {
                                close(socket);
                            } else {
                                new NetHandlerPlayClient(mc, socket, mc.func_110432_I().func_148256_e()).func_147282_a();
                            }
                        }
                    });
                } catch (Exception e) {
                    close(socket);
                    // Failure stays on this screen as text; Minecraft opens a disconnected screen
                    // with the reason.
                    status = "Failed to connect to the server: " + e;
                }
            }
        }, "Server Connector");
        thread.setDaemon(true);
        thread.start();
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // Closing only fails when the socket is already closed.
        }
    }

    @Override
    public void func_73866_w_() {
        field_146292_n.add(new GuiButton(0, field_146294_l / 2 - 100, field_146295_m / 4 + 132, 200, 20, "Cancel"));
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        field_146297_k.func_147108_a(parent);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146276_q_();
        func_73732_a(field_146289_q, status, field_146294_l / 2, field_146295_m / 2 - 50, 0xFFFFFF);
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
}
