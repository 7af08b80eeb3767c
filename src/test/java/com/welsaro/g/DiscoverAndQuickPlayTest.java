/*
 * Tests the Discover and Quick Play features in the running game by clicking their screens at
 * computed coordinates. The first test checks the loaded server list, icon URLs and images, and
 * that Join opens a connection screen. The second registers a chat listener, clicks the first
 * Quick Play card and checks the reply. The third serves JSON from a local HttpServer, routed to
 * by a ProxySelector, to check parsing and that a failed refresh keeps the old list. Each test
 * restores shared state (screen, listener, proxy) so later tests start clean.
 */
package com.welsaro.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiMainMenu;
import net.minecraft.client.gui.GuiMultiplayer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.multiplayer.GuiConnecting;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Discover (DiscoverScreen, FeaturedServers, DiscoverButton) and quick play (QuickPlayScreen, QuickPlay). */
@RunWith(InGame.class)
@SuppressWarnings("unchecked")
public class DiscoverAndQuickPlayTest {

    /** Collects the chat lines the game shows. */
    public static final class Chat {
        /**
         * Lines are added by the event bus and read by the test thread in waitFor, so a concurrent
         * list avoids racing the two.
         */
        final List<String> lines = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onChat(ChatEvent event) {
            lines.add(event.getText());
        }
    }

    private final Minecraft mc = Minecraft.func_71410_x();

    @Test
    public void discoverButtonOpensTheBackendsServersAndJoinConnectsThroughThePlatform() throws Exception {
        InGame.run(() -> mc.func_147108_a(new GuiMultiplayer(new GuiMainMenu())));
        GuiScreen multiplayer = mc.field_71462_r;
        // The button list is read by reflection; get() throws if no button is labelled exactly
        // "Discover".
        GuiButton discover = ((List<GuiButton>) field(GuiScreen.class, "field_146292_n").get(multiplayer)).stream()
                .filter(button -> "Discover".equals(button.field_146126_j)).findFirst().get();
        Method click = GuiScreen.class.getDeclaredMethod("func_73864_a", int.class, int.class, int.class);
        click.setAccessible(true);
        // The click lands 2 pixels inside the button's stored corner, so it falls within its
        // bounds.
        InGame.call(() -> click.invoke(multiplayer, discover.field_146128_h + 2, discover.field_146129_i + 2, 0));
        // The game shows the screen inside a WrappedScreen; the cast fails if anything else
        // opened.
        DiscoverScreen screen = (DiscoverScreen) ((WrappedScreen) mc.field_71462_r).getScreen();

        // All three entries must be present and loading finished, or waitFor throws an
        // AssertionError after 20 s.
        InGame.waitFor(() -> FeaturedServers.get().size() == 3 && !FeaturedServers.isLoading(), 20);
        String[] names = {"Hypixel", "Minemen Club", "Local server"};
        String[] addresses = {"mc.hypixel.net", "minemen.club", "localhost:25565"};
        for (int i = 0; i < 3; i++) {
            FeaturedServers.Server server = FeaturedServers.get().get(i);
            assertEquals(names[i] + " " + addresses[i] + " 0", server.name + " " + server.address + " " + server.players);
            // The icon URL is the HTTP base plus the address with ':' replaced, so localhost:25565
            // gives /icons/localhost_25565.png.
            assertEquals(BuildConfig.httpBase() + "/icons/" + addresses[i].replace(':', '_') + ".png", server.icon);
            InGame.waitFor(() -> RemoteImages.get(server.icon) != null, 20);
        }

        // Join on the third row connects through the platform, with Discover to return to.
        InGame.ticks(3);
        // For a 480x270 screen, w = min(456, 420) = 420, h = min(246, 320) = 246, left = 30 + 14 =
        // 44, and top = 12 + 42 + 2 * 45 = 144, with row index 2 giving the third row. The click
        // then lands at (44 + 420 - 59, 164) = (405, 164).
        float w = Math.min(screen.width - 24, 420), h = Math.min(screen.height - 24, 320);
        float left = (screen.width - w) / 2 + 14, top = (screen.height - h) / 2 + 42 + 2 * 45;
        InGame.run(() -> screen.mouseClicked(Math.round(left + w - 28 - 31), Math.round(top + 20), 0));
        assertTrue(mc.field_71462_r instanceof GuiConnecting);
        // The connecting screen's parent must unwrap to the same Discover screen instance, so
        // going back returns to it.
        assertSame(screen, ((WrappedScreen) field(GuiConnecting.class, "parent").get(mc.field_71462_r)).getScreen());
        assertEquals("localhost:25565", mc.func_147104_D().field_78845_b);
        // Closing the screen leaves the next test without the connection screen open.
        InGame.run(() -> mc.func_147108_a(null));
    }

    @Test
    public void quickPlaySendsTheChosenModesPlayCommandAsChat() throws Exception {
        // A loaded world is needed before a chat command can be sent.
        InGame.world();
        Chat chat = new Chat();
        Welsaro.INSTANCE.getEventBus().register(chat);
        try {
            QuickPlay module = Welsaro.INSTANCE.getModuleManager().get(QuickPlay.class);
            // get() throws if QuickPlay has no setting with this exact name.
            ButtonSetting open = (ButtonSetting) module.getSettings().stream().filter(s -> s.getName().equals("Quick Play Menu")).findFirst().get();
            InGame.run(open::run);
            QuickPlayScreen screen = (QuickPlayScreen) ((WrappedScreen) mc.field_71462_r).getScreen();
            InGame.ticks(3);
            // The first card of the first game: Bed Wars Solo.
            float w = Math.min(screen.width - 24, 440), h = Math.min(screen.height - 24, 260);
            // Columns are clamped to 2 to 4. For a 480-wide screen, w = 440 and (440 - 28) / 100 =
            // 4 columns, so card = (412 - 18) / 4 = 98.5. The click lands at x = 20 + 14 + 49.25 =
            // 83.25 and y = 12 + 62 + 20 = 94, the centre of the first card's width.
            int columns = Math.max(2, Math.min(4, (int) ((w - 28) / 100)));
            float card = (w - 28 - 6 * (columns - 1)) / columns;
            float x = (screen.width - w) / 2 + 14 + card / 2, y = (screen.height - h) / 2 + 62 + 20;
            InGame.run(() -> screen.mouseClicked(Math.round(x), Math.round(y), 0));
            InGame.waitFor(() -> !chat.lines.isEmpty(), 10);
            // The stand-in's server echoes chat as "<name> text" and answers commands otherwise.
            assertFalse(chat.lines.get(0), chat.lines.get(0).startsWith("<"));
            assertFalse(mc.field_71462_r instanceof WrappedScreen); // closed (an unfocused window may pause)
        } finally {
            // Unregistering in finally keeps the listener from collecting chat in later tests.
            Welsaro.INSTANCE.getEventBus().unregister(chat);
        }
    }

    @Test
    public void serverListIsParsedAndAFailedRefreshKeepsTheOldList() throws Exception {
        // A one-element array lets the handler read a body that the test replaces between
        // refreshes.
        String[] body = {""};
        // Port 0 binds any free local port.
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fake.start();
        // The backend's /api/servers is answered by the fake server, reached as a proxy.
        ProxySelector old = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only requests to /api/servers go to the local server as an HTTP proxy; every
                // other URI still uses the previous selector.
                return uri.getPath().equals("/api/servers")
                        ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, fake.getAddress())) : old.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            // The entry without an address and the bare 7 are dropped. An empty name falls back to
            // the address, a missing players value becomes -1 and a missing icon null, a relative
            // icon gets the HTTP base prefixed, and an absolute one is kept.
            body[0] = "[{\"name\":\"One\",\"address\":\"one.example\",\"icon\":\"/i/1.png\",\"players\":5},"
                    + "{\"address\":\"two.example\",\"name\":\"\"}, {\"name\":\"No address\"}, 7,"
                    + "{\"name\":\"Three\",\"address\":\"three.example\",\"icon\":\"https://cdn.example/3.png\"}]";
            refresh();
            assertEquals(3, FeaturedServers.get().size()); // without "No address" and 7
            FeaturedServers.Server one = FeaturedServers.get().get(0), two = FeaturedServers.get().get(1), three = FeaturedServers.get().get(2);
            assertEquals("One 5 " + BuildConfig.httpBase() + "/i/1.png", one.name + " " + one.players + " " + one.icon);
            assertEquals("two.example -1 null", two.name + " " + two.players + " " + two.icon);
            assertEquals("Three https://cdn.example/3.png", three.name + " " + three.icon);
            assertNull(FeaturedServers.getError());

            List<FeaturedServers.Server> kept = FeaturedServers.get();
            body[0] = "not json";
            refresh();
            // The same list instance shows the failed parse left the previous result in place,
            // while the error is recorded.
            assertSame(kept, FeaturedServers.get());
            assertNotNull(FeaturedServers.getError());
        } finally {
            ProxySelector.setDefault(old);
            fake.stop(0);
            // Refreshing after restoring the selector reloads the list from the normal route for
            // later tests.
            refresh();
        }
    }

    private static void refresh() throws InterruptedException {
        // Waiting first keeps this refresh from overlapping a load already running; the second
        // wait lets callers read the finished result.
        InGame.waitFor(() -> !FeaturedServers.isLoading(), 20);
        FeaturedServers.refresh();
        InGame.waitFor(() -> !FeaturedServers.isLoading(), 20);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField sees only fields of that exact class, not inherited ones, so the
        // declaring class must be passed.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
