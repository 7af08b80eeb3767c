package com.welsaro.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiPlayerTabOverlay;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.network.NetworkPlayerInfo;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.entity.Entity;
import net.minecraft.util.ScreenShotHelper;
import net.minecraft.world.WorldSettings;
import net.minecraft.world.WorldType;
import net.minecraft.world.storage.WorldInfo;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Friends, messages, presence and badges between this game and a second user of the backend stand-in. */
@RunWith(InGame.class)
public class SocialTest {

    static final SocialState SOCIAL = d.INSTANCE.getSocialManager();

    /** The second user: a raw WebSocket client speaking the backend protocol. */
    static final class Peer extends WebSocketClient {
        final String name;
        final UUID uuid;
        final List<JsonObject> received = new CopyOnWriteArrayList<>();

        Peer(String name) throws Exception {
            super(new URI(a.SERVER_URL));
            this.name = name;
            // The stand-in gives accounts without a UUID Minecraft's offline-mode one.
            this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            connectBlocking();
            InGame.waitFor(() -> last("auth_result") != null, 20);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception e) {
        }

        @Override
        public void onMessage(String text) {
            JsonObject envelope = new JsonParser().parse(text).getAsJsonObject();
            received.add(envelope);
            if (envelope.get("type").getAsString().equals("auth_challenge")) {
                send("join", "name", name, "uuid", "", "serverId", envelope.getAsJsonObject("data").get("serverId").getAsString());
            }
        }

        void send(String type, String... pairs) {
            JsonObject data = new JsonObject();
            for (int i = 0; i < pairs.length; i += 2) {
                data.addProperty(pairs[i], pairs[i + 1]);
            }
            JsonObject envelope = new JsonObject();
            envelope.addProperty("type", type);
            envelope.add("data", data);
            send(envelope.toString());
        }

        JsonObject last(String type) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (received.get(i).get("type").getAsString().equals(type)) {
                    return received.get(i).getAsJsonObject("data");
                }
            }
            return null;
        }

        /** A list of the last friends packet: names, for friends with their presence and server. */
        String seen(String list) {
            List<String> out = new ArrayList<>();
            JsonObject friends = last("friends");
            for (JsonElement element : friends == null ? Collections.<JsonElement>emptyList() : friends.getAsJsonArray(list)) {
                JsonObject entry = element.getAsJsonObject();
                out.add(entry.has("presence") ? entry.get("name").getAsString() + " " + entry.get("presence").getAsString()
                        + " " + dv.string(entry, "server", "-") : entry.get("name").getAsString());
            }
            return String.join(",", out);
        }
    }

    static String names(List<Friend> friends) {
        StringBuilder out = new StringBuilder();
        for (Friend friend : friends) {
            out.append(friend.getName()).append(friend.isOnline() ? "" : " offline");
        }
        return out.toString();
    }

    static int unread(Peer peer) {
        Friend friend = SOCIAL.getFriend(peer.uuid);
        return friend == null ? -1 : friend.getUnread();
    }

    /** The peer asks and this game accepts. */
    static void befriend(Peer peer) throws Exception {
        peer.send("friend_request", "name", "Tester");
        InGame.waitFor(() -> names(SOCIAL.getIncoming()).equals(peer.name + " offline"), 10);
        SOCIAL.acceptFriend(peer.uuid);
        InGame.waitFor(() -> names(SOCIAL.getFriends()).equals(peer.name), 10);
    }

    static void unfriend(Peer peer) throws Exception {
        SOCIAL.removeFriend(peer.uuid);
        InGame.waitFor(() -> SOCIAL.getFriends().isEmpty() && peer.seen("friends").isEmpty(), 10);
    }

    @Test
    public void aFriendRequestByNameIsAcceptedDeniedAndRemoved() throws Exception {
        InGame.world();
        BackendTest.signedIn();
        Peer bob = new Peer("SocialBob");
        try {
            // Sent with the chat command, seen and accepted by the other user: both lists update.
            InGame.run(() -> Minecraft.func_71410_x().field_71439_g.func_71165_d(".friend SocialBob"));
            InGame.waitFor(() -> names(SOCIAL.getOutgoing()).equals("SocialBob offline") && bob.seen("incoming").equals("Tester"), 10);
            bob.send("friend_accept", "uuid", hs.self().toString());
            InGame.waitFor(() -> names(SOCIAL.getFriends()).equals("SocialBob") && SOCIAL.getOutgoing().isEmpty(), 10);
            InGame.waitFor(() -> bob.seen("friends").equals("Tester ingame -") && bob.seen("incoming").isEmpty(), 10);
            unfriend(bob);

            // A request from the other user, denied here.
            bob.send("friend_request", "name", "Tester");
            InGame.waitFor(() -> names(SOCIAL.getIncoming()).equals("SocialBob offline"), 10);
            SOCIAL.denyFriend(bob.uuid);
            InGame.waitFor(() -> SOCIAL.getIncoming().isEmpty() && bob.seen("outgoing").isEmpty(), 10);
        } finally {
            bob.closeBlocking();
        }
    }

    /** Runs on the game thread, for use in waitFor conditions. */
    static <T> T game(Callable<T> task) {
        try {
            return InGame.call(task);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static List<String> texts(UUID friend) {
        return game(() -> {
            List<String> out = new ArrayList<>();
            for (Message message : SOCIAL.getConversation(friend).getMessages()) {
                out.add(message.getText());
            }
            return out;
        });
    }

    @Test
    public void aDirectMessageToastsCountsAsUnreadPagesItsHistoryAndIsReadWhenViewed() throws Exception {
        InGame.world();
        BackendTest.signedIn();
        MessageToastModule toasts = d.INSTANCE.getModuleManager().get(MessageToastModule.class);
        Peer bob = new Peer("SocialBob");
        hl[] screen = new hl[1];
        try {
            befriend(bob);
            bob.send("send_message", "to", hs.self().toString(), "text", "hello from Bob");
            InGame.waitFor(() -> unread(bob) == 1 && BackendTest.toasts().contains("SocialBob: hello from Bob"), 10);
            // With message toasts off the count still rises.
            InGame.run(() -> toasts.setEnabled(false));
            for (int i = 1; i <= 24; i++) {
                bob.send("send_message", "to", hs.self().toString(), "text", "page " + i);
            }
            InGame.waitFor(() -> unread(bob) == 25, 10);
            assertFalse(BackendTest.toasts().toString().contains("page"));

            // Viewed in the social screen: the newest page, read at once; older pages as it scrolls up.
            InGame.run(() -> d.platform().openScreen(screen[0] = hi.chatWith(bob.uuid)));
            InGame.waitFor(() -> unread(bob) == 0 && InGame.backendLog().contains("Tester read the messages from SocialBob"), 10);
            InGame.waitFor(() -> game(() -> SOCIAL.getConversation(bob.uuid).isLoaded()), 10);
            List<String> newest = texts(bob.uuid);
            assertEquals(20, newest.size());
            assertEquals(Arrays.asList("page 5", "page 24"), Arrays.asList(newest.get(0), newest.get(19)));
            for (int i = 0; i < 50 && texts(bob.uuid).size() < 25; i++) {
                InGame.run(() -> {
                    for (int up = 0; up < 20; up++) {
                        screen[0].mouseScrolled(screen[0].width - 20, screen[0].height / 2, 1.0);
                    }
                });
                Thread.sleep(200);
            }
            List<String> all = texts(bob.uuid);
            assertEquals(25, all.size());
            assertEquals(Arrays.asList("hello from Bob", "page 1", "page 24"), Arrays.asList(all.get(0), all.get(1), all.get(24)));
            assertFalse(game(() -> SOCIAL.getConversation(bob.uuid).hasMore()));
            assertEquals(2, BackendTest.count("Tester asked for messages with " + bob.uuid));

            // A reply typed into the screen reaches the other user.
            InGame.run(() -> {
                for (char c : "hi Bob".toCharArray()) {
                    screen[0].charTyped(c);
                }
                screen[0].keyPressed(l.KEY_ENTER);
            });
            InGame.waitFor(() -> bob.last("message") != null && bob.last("message").get("text").getAsString().equals("hi Bob"), 10);
            InGame.waitFor(() -> texts(bob.uuid).size() == 26, 10);
        } finally {
            InGame.run(() -> {
                d.platform().openScreen(null);
                toasts.setEnabled(true);
            });
            unfriend(bob);
            bob.closeBlocking();
        }
    }

    /** Pixels of the unread pill's red around the HUD editor home's Friends button, right of the middle. */
    static int unreadRed() throws Exception {
        InGame.ticks(3);
        Minecraft mc = Minecraft.func_71410_x();
        File file = new File(mc.field_71412_D, "screenshots/social-test.png");
        InGame.run(() -> ScreenShotHelper.func_148259_a(mc.field_71412_D, file.getName(), 0, 0, mc.func_147110_a()));
        BufferedImage image = ImageIO.read(file);
        int count = 0;
        for (int y = image.getHeight() * 2 / 5; y < image.getHeight() * 3 / 5; y++) {
            for (int x = image.getWidth() / 2; x < image.getWidth() * 9 / 10; x++) {
                int rgb = image.getRGB(x, y);
                count += Math.abs((rgb >> 16 & 255) - 0xE5) + Math.abs((rgb >> 8 & 255) - 0x48) + Math.abs((rgb & 255) - 0x4D) < 24 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void theHomeFriendsButtonShowsTheUnreadTotalUntilTheMessagesAreRead() throws Exception {
        InGame.world();
        BackendTest.signedIn();
        // A peer of its own, so the other tests' conversation with SocialBob stays as they expect.
        Peer bob = new Peer("UnreadBob");
        try {
            befriend(bob);
            InGame.run(() -> d.platform().openScreen(new hc(true)));
            assertEquals(0, unreadRed());
            bob.send("send_message", "to", hs.self().toString(), "text", "one");
            bob.send("send_message", "to", hs.self().toString(), "text", "two");
            InGame.waitFor(() -> SOCIAL.getUnreadTotal() == 2, 10);
            assertTrue(unreadRed() > 50);
            InGame.run(() -> d.platform().openScreen(hi.chatWith(bob.uuid)));
            InGame.waitFor(() -> SOCIAL.getUnreadTotal() == 0, 10);
            InGame.run(() -> d.platform().openScreen(new hc(true)));
            assertEquals(0, unreadRed());
        } finally {
            InGame.run(() -> d.platform().openScreen(null));
            unfriend(bob);
            bob.closeBlocking();
        }
    }

    @Test
    public void presenceFollowsEveryWorldChangeAndTheOnlineCountFollowsTheUsers() throws Exception {
        InGame.world();
        BackendTest.signedIn();
        Minecraft mc = Minecraft.func_71410_x();
        Peer bob = new Peer("SocialBob");
        try {
            InGame.waitFor(() -> SOCIAL.getOnlineCount() >= 2, 10);
            int online = SOCIAL.getOnlineCount();
            befriend(bob);
            InGame.waitFor(() -> bob.seen("friends").equals("Tester ingame -"), 10);
            InGame.run(() -> mc.func_71403_a(null));
            InGame.waitFor(() -> bob.seen("friends").equals("Tester menu -"), 10);
            // A world of a server (the stand-in game cannot join one, so it is made here as joining makes it).
            InGame.run(() -> {
                mc.func_71351_a(new ServerData("Example", "play.example.net", false));
                mc.func_71403_a(new WorldClient(new WorldInfo(new WorldSettings(1L, WorldSettings.GameType.SURVIVAL,
                        false, false, WorldType.field_77138_c), "Example")));
            });
            InGame.waitFor(() -> bob.seen("friends").equals("Tester ingame play.example.net"), 10);
            assertTrue(InGame.backendLog().contains("Tester is now in game on play.example.net"));
            InGame.run(() -> mc.func_71403_a(null));
            InGame.world();
            InGame.waitFor(() -> bob.seen("friends").equals("Tester ingame -"), 10);
            unfriend(bob);
            bob.closeBlocking();
            InGame.waitFor(() -> SOCIAL.getOnlineCount() == online - 1, 10);
        } finally {
            bob.closeBlocking();
        }
    }

    /** Records the labels a name tag draws. */
    static final class Labels extends FontRenderer {
        final List<String> drawn = new ArrayList<>();

        @Override
        public int func_78276_b(String text, int x, int y, int color) {
            drawn.add(text);
            return 0;
        }
    }

    static List<String> nameTag() throws Exception {
        Minecraft mc = Minecraft.func_71410_x();
        Labels labels = InGame.call(Labels::new);
        Method label = Render.class.getDeclaredMethod("func_147906_a", Entity.class, String.class,
                double.class, double.class, double.class, int.class);
        label.setAccessible(true);
        InGame.run(() -> {
            try {
                label.invoke(new RenderPlayer(new RenderManager(mc.func_110434_K(), labels), false),
                        mc.field_71439_g, "Tester", 0.0D, 0.0D, 0.0D, 64);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        return labels.drawn;
    }

    static String tabName(UUID uuid, String name) throws Exception {
        Minecraft mc = Minecraft.func_71410_x();
        return InGame.call(() -> new GuiPlayerTabOverlay(mc).func_175243_a(new NetworkPlayerInfo(new GameProfile(uuid, name))));
    }

    @Test
    public void badgesShowBesideNameTagsAndInTheTabListOnlyForWelsaroUsersWhileTheModuleIsOn() throws Exception {
        InGame.world();
        BackendTest.signedIn();
        BadgeModule badges = d.INSTANCE.getModuleManager().get(BadgeModule.class);
        // "Streamer" has the media role in the stand-in's data.
        Peer streamer = new Peer("Streamer");
        try {
            InGame.waitFor(() -> SOCIAL.isWelsaroUser(streamer.uuid), 10);
            assertEquals(hu.prefix("media") + "Streamer", tabName(streamer.uuid, "Streamer"));
            assertEquals("Nobody", tabName(UUID.randomUUID(), "Nobody"));
            // The local player's own badge shows beside its name tag.
            assertEquals(Arrays.asList(hu.prefix("default") + "Tester", hu.prefix("default") + "Tester"), nameTag());

            InGame.run(() -> badges.setEnabled(false));
            assertEquals("Streamer", tabName(streamer.uuid, "Streamer"));
            assertEquals(Arrays.asList("Tester", "Tester"), nameTag());
        } finally {
            InGame.run(() -> badges.setEnabled(true));
            streamer.closeBlocking();
        }
    }

    static Message message(int i, UUID from, UUID to) {
        return new Message("m" + i, i * 1000L, from, to, "text " + i);
    }

    @Test
    public void historyPagesGoInFrontOnceAndUnreadCountsOnlyUnviewedMessagesFromFriends() throws Exception {
        BackendTest.signedIn();
        UUID self = hs.self();
        UUID friend = UUID.randomUUID();
        InGame.run(() -> {
            SocialState social = new SocialState();
            SocialState.Conversation conversation = social.getConversation(friend);
            // The newest page is asked for; nothing more until it is in.
            assertTrue(conversation.isLoading());
            social.onHistory(friend, Arrays.asList(message(3, friend, self), message(4, self, friend)), true);
            assertFalse(conversation.isLoading());
            social.loadOlder(friend);
            assertTrue(conversation.isLoading());
            social.onHistory(friend, Arrays.asList(message(1, friend, self), message(2, friend, self), message(3, friend, self)), false);
            List<String> ids = new ArrayList<>();
            for (Message message : conversation.getMessages()) {
                ids.add(message.getId());
            }
            assertEquals(Arrays.asList("m1", "m2", "m3", "m4"), ids);
            social.loadOlder(friend);
            assertFalse(conversation.isLoading());

            social.setFriends(Collections.singletonList(new Friend(friend, "Friend", true, "menu", null, 0, Role.DEFAULT)),
                    Collections.<Friend>emptyList(), Collections.<Friend>emptyList());
            social.onMessage(message(5, friend, self), "Friend");
            social.onMessage(message(6, self, friend), "Tester");
            social.onMessage(message(7, UUID.randomUUID(), self), "Stranger");
            assertEquals(1, social.getUnreadTotal());
            assertEquals(6, conversation.getMessages().size());
            social.setViewing(friend);
            social.onMessage(message(8, friend, self), "Friend");
            social.setFriends(Collections.singletonList(new Friend(friend, "Friend", true, "menu", null, 3, Role.DEFAULT)),
                    Collections.<Friend>emptyList(), Collections.<Friend>emptyList());
            assertEquals(0, social.getUnreadTotal());
            social.setViewing(null);
            social.onMessage(message(9, friend, self), "Friend");
            assertEquals(1, social.getUnreadTotal());
        });
    }
}
