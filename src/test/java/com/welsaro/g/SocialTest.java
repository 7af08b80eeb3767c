/*
 * Drives this game's social features against a second backend user, a Peer, through InGame's
 * runner. It covers friend requests sent, accepted, denied and removed; direct messages with
 * unread counts, toasts and paged history; the red unread pill on the HUD editor home; the
 * presence strings the peer sees; and badges in the tab list and name tags. All tests share the
 * SOCIAL state. They poll it with InGame.waitFor and run screen input and state reads on the game
 * thread through InGame.run, call or game. Each test enters a world and signs in first, and closes
 * its peer in a finally block.
 */
package com.welsaro.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mojang.authlib.GameProfile;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiPlayerTabOverlay;
import net.minecraft.client.network.NetworkPlayerInfo;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.entity.Entity;
import net.minecraft.util.ScreenShotHelper;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Friends, messages, presence and badges between this game and a second user of the backend stand-in. */
@RunWith(InGame.class)
public class SocialTest {

    /**
     * Read once when the class initialises; every helper and test uses this same instance.
     */
    static final SocialState SOCIAL = Welsaro.INSTANCE.getSocialManager();

    /**
     * Joins names with no separator and adds " offline" to friends that are not online, so
     * "SocialBob offline" means exactly one offline entry and an empty list gives "". Two online
     * friends A and B would give "AB".
     */
    static String names(List<Friend> friends) {
        StringBuilder out = new StringBuilder();
        for (Friend friend : friends) {
            out.append(friend.getName()).append(friend.isOnline() ? "" : " offline");
        }
        return out.toString();
    }

    /**
     * Returns -1 when the peer is not a friend, so a wait for 0 cannot pass before the friendship
     * exists.
     */
    static int unread(Peer peer) {
        Friend friend = SOCIAL.getFriend(peer.uuid);
        return friend == null ? -1 : friend.getUnread();
    }

    /** The peer asks and this game accepts. */
    static void befriend(Peer peer) throws Exception {
        // The request shows here with the peer still marked offline, so the wait expects "name
        // offline" in the incoming list; accepting before it arrives would find nothing to accept.
        peer.send("friend_request", "name", "Tester");
        InGame.waitFor(() -> names(SOCIAL.getIncoming()).equals(peer.name + " offline"), 10);
        SOCIAL.acceptFriend(peer.uuid);
        // Once accepted, the peer is listed as an online friend, with no " offline" suffix.
        InGame.waitFor(() -> names(SOCIAL.getFriends()).equals(peer.name), 10);
    }

    static void unfriend(Peer peer) throws Exception {
        SOCIAL.removeFriend(peer.uuid);
        // Waits on both sides: the local list is empty and the peer's "friends" view is empty,
        // which assumes the peer was the only friend.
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
            // The chat command made the outgoing entry here, and the peer sees Tester as an
            // incoming request.
            InGame.waitFor(() -> names(SOCIAL.getOutgoing()).equals("SocialBob offline") && bob.seen("incoming").equals("Tester"), 10);
            // The peer accepts by sending this game's own UUID.
            bob.send("friend_accept", "uuid", PlayerIdentity.self().toString());
            InGame.waitFor(() -> names(SOCIAL.getFriends()).equals("SocialBob") && SOCIAL.getOutgoing().isEmpty(), 10);
            // The "-" stands where a server address goes; the presence test sees "Tester ingame "
            // plus the address after joining a server.
            InGame.waitFor(() -> bob.seen("friends").equals("Tester ingame -") && bob.seen("incoming").isEmpty(), 10);
            unfriend(bob);

            // A request from the other user, denied here.
            bob.send("friend_request", "name", "Tester");
            InGame.waitFor(() -> names(SOCIAL.getIncoming()).equals("SocialBob offline"), 10);
            // Denying clears the request here and in the peer's outgoing view.
            SOCIAL.denyFriend(bob.uuid);
            InGame.waitFor(() -> SOCIAL.getIncoming().isEmpty() && bob.seen("outgoing").isEmpty(), 10);
        } finally {
            // Closed even when an assertion fails, so later tests can open a peer with the same
            // name.
            bob.closeBlocking();
        }
    }

    /** Runs on the game thread, for use in waitFor conditions. */
    static <T> T game(Callable<T> task) {
        // InGame.call throws checked exceptions; they are rethrown unchecked, so the method can be
        // used inside lambdas without a try block.
        try {
            return InGame.call(task);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies the texts oldest first into a new list on the game thread, so later page loads do not
     * change a list already returned.
     */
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
        MessageToastModule toasts = Welsaro.INSTANCE.getModuleManager().get(MessageToastModule.class);
        Peer bob = new Peer("SocialBob");
        // A one-element array, so the lambda can store the opened screen and later lambdas can
        // reach it.
        WelsaroScreen[] screen = new WelsaroScreen[1];
        try {
            befriend(bob);
            bob.send("send_message", "to", PlayerIdentity.self().toString(), "text", "hello from Bob");
            // The first message both raises the unread count to 1 and shows a toast of the form
            // "sender: text".
            InGame.waitFor(() -> unread(bob) == 1 && BackendTest.toasts().contains("SocialBob: hello from Bob"), 10);
            // With message toasts off the count still rises.
            InGame.run(() -> toasts.setEnabled(false));
            // Twenty-four more messages give 1 + 24 = 25 unread, and none of them may toast while
            // the module is off.
            for (int i = 1; i <= 24; i++) {
                bob.send("send_message", "to", PlayerIdentity.self().toString(), "text", "page " + i);
            }
            InGame.waitFor(() -> unread(bob) == 25, 10);
            assertFalse(BackendTest.toasts().toString().contains("page"));

            // Viewed in the social screen: the newest page, read at once; older pages as it scrolls up.
            InGame.run(() -> Welsaro.platform().openScreen(screen[0] = FriendsScreen.chatWith(bob.uuid)));
            // Opening the chat marks everything read at once, and the backend logs the read.
            InGame.waitFor(() -> unread(bob) == 0 && InGame.backendLog().contains("Tester read the messages from SocialBob"), 10);
            InGame.waitFor(() -> game(() -> SOCIAL.getConversation(bob.uuid).isLoaded()), 10);
            List<String> newest = texts(bob.uuid);
            // The first page holds the 20 newest of the 25 messages. The 5 oldest ("hello from
            // Bob" and page 1 to page 4) are left out, so the page runs from page 5 to page 24.
            assertEquals(20, newest.size());
            assertEquals(Arrays.asList("page 5", "page 24"), Arrays.asList(newest.get(0), newest.get(19)));
            // Each round scrolls up 20 steps near the right edge at mid height, then sleeps 200
            // ms. The loop stops as soon as all 25 messages are loaded, or after 50 rounds.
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
            // After loading, the list is ordered oldest first, so index 0 is the first message and
            // index 24 the newest.
            assertEquals(Arrays.asList("hello from Bob", "page 1", "page 24"), Arrays.asList(all.get(0), all.get(1), all.get(24)));
            assertFalse(game(() -> SOCIAL.getConversation(bob.uuid).hasMore()));
            // Two history requests: the newest page when opened, then one older page holding the
            // remaining 5.
            assertEquals(2, BackendTest.count("Tester asked for messages with " + bob.uuid));

            // A reply typed into the screen reaches the other user.
            InGame.run(() -> {
                // Typed one character at a time, then sent with the enter key.
                for (char c : "hi Bob".toCharArray()) {
                    screen[0].charTyped(c);
                }
                screen[0].keyPressed(WelsaroScreen.KEY_ENTER);
            });
            InGame.waitFor(() -> bob.last("message") != null && bob.last("message").get("text").getAsString().equals("hi Bob"), 10);
            // The conversation grows to 26 with this game's own reply.
            InGame.waitFor(() -> texts(bob.uuid).size() == 26, 10);
        } finally {
            // Closes the screen and turns toasts back on before unfriending, so later tests see
            // the module in its default state.
            InGame.run(() -> {
                Welsaro.platform().openScreen(null);
                toasts.setEnabled(true);
            });
            unfriend(bob);
            bob.closeBlocking();
        }
    }

    /** Pixels of the unread pill's red around the HUD editor home's Friends button, right of the middle. */
    static int unreadRed() throws Exception {
        // Waits a few ticks so the captured frame shows the current screen. It then saves a
        // screenshot under field_71412_D and reads it back from the same path.
        InGame.ticks(3);
        Minecraft mc = Minecraft.func_71410_x();
        File file = new File(mc.field_71412_D, "screenshots/social-test.png");
        InGame.run(() -> ScreenShotHelper.func_148259_a(mc.field_71412_D, file.getName(), 0, 0, mc.func_147110_a()));
        BufferedImage image = ImageIO.read(file);
        int count = 0;
        // Scans the band from 2/5 to 3/5 of the height and from the middle to 9/10 of the width. A
        // pixel counts when its per-channel distances from (0xE5, 0x48, 0x4D) sum to under 24; for
        // example (0xE0, 0x48, 0x50) gives 5 + 0 + 3 = 8 and counts.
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
            InGame.run(() -> Welsaro.platform().openScreen(new HudEditorScreen(true)));
            // No unread messages, so no pill pixels.
            assertEquals(0, unreadRed());
            bob.send("send_message", "to", PlayerIdentity.self().toString(), "text", "one");
            bob.send("send_message", "to", PlayerIdentity.self().toString(), "text", "two");
            InGame.waitFor(() -> SOCIAL.getUnreadTotal() == 2, 10);
            // Two unread messages bring the pill back; more than 50 matching pixels are required.
            assertTrue(unreadRed() > 50);
            InGame.run(() -> Welsaro.platform().openScreen(FriendsScreen.chatWith(bob.uuid)));
            // Opening the chat reads both messages, and the pill disappears once the HUD editor is
            // reopened.
            InGame.waitFor(() -> SOCIAL.getUnreadTotal() == 0, 10);
            InGame.run(() -> Welsaro.platform().openScreen(new HudEditorScreen(true)));
            assertEquals(0, unreadRed());
        } finally {
            InGame.run(() -> Welsaro.platform().openScreen(null));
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
            // At least this game and the peer are online; the exact count is kept to check the
            // drop when the peer leaves.
            InGame.waitFor(() -> SOCIAL.getOnlineCount() >= 2, 10);
            int online = SOCIAL.getOnlineCount();
            befriend(bob);
            InGame.waitFor(() -> bob.seen("friends").equals("Tester ingame -"), 10);
            // func_71403_a with null takes the player out of the world, and the peer then sees the
            // "menu" state.
            InGame.run(() -> mc.func_71403_a(null));
            InGame.waitFor(() -> bob.seen("friends").equals("Tester menu -"), 10);
            // A world of a server the game joins (a listening socket: the stand-in game speaks no protocol).
            try (ServerSocket server = new ServerSocket(0)) {
                // Port 0 lets the system choose a free port. The socket only accepts connections,
                // and try-with-resources closes it after the player leaves.
                String address = "localhost:" + server.getLocalPort();
                InGame.run(() -> Welsaro.platform().connectToServer("Example", address, null));
                InGame.waitFor(() -> bob.seen("friends").equals("Tester ingame " + address), 10);
                assertTrue(InGame.backendLog().contains("Tester is now in game on " + address));
                InGame.run(() -> mc.func_71403_a(null));
            }
            // Re-entering a local world puts "-" back in place of the address.
            InGame.world();
            InGame.waitFor(() -> bob.seen("friends").equals("Tester ingame -"), 10);
            unfriend(bob);
            bob.closeBlocking();
            // Closing the peer lowers the online count by exactly one from the value taken at the
            // start.
            InGame.waitFor(() -> SOCIAL.getOnlineCount() == online - 1, 10);
        } finally {
            bob.closeBlocking();
        }
    }

    /** Records the labels a name tag draws. */
    static final class Labels extends FontRenderer {
        /**
         * Every string passed to func_78276_b is recorded here; nothing is drawn and the method
         * returns 0. StartTest uses the same class for the debug screen text.
         */
        final List<String> drawn = new ArrayList<>();

        @Override
        public int func_78276_b(String text, int x, int y, int color) {
            drawn.add(text);
            return 0;
        }
    }

    /**
     * Calls Render's private func_147906_a by reflection on a new RenderPlayer, whose
     * RenderManager holds the recording font. It passes field_71439_g as the entity, "Tester" as
     * the text, zero offsets and 64, and returns the strings drawn.
     */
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

    /**
     * Builds a NetworkPlayerInfo from a bare GameProfile and returns what a new
     * GuiPlayerTabOverlay gives for it from func_175243_a, with or without a badge prefix.
     */
    static String tabName(UUID uuid, String name) throws Exception {
        Minecraft mc = Minecraft.func_71410_x();
        return InGame.call(() -> new GuiPlayerTabOverlay(mc).func_175243_a(new NetworkPlayerInfo(new GameProfile(uuid, name))));
    }

    @Test
    public void badgesShowBesideNameTagsAndInTheTabListOnlyForWelsaroUsersWhileTheModuleIsOn() throws Exception {
        InGame.world();
        BackendTest.signedIn();
        BadgeModule badges = Welsaro.INSTANCE.getModuleManager().get(BadgeModule.class);
        // "Streamer" has the media role in the stand-in's data.
        Peer streamer = new Peer("Streamer");
        try {
            // The peer must be known as a Welsaro user before its tab name can carry a badge.
            InGame.waitFor(() -> SOCIAL.isWelsaroUser(streamer.uuid), 10);
            assertEquals(Badges.prefix("media") + "Streamer", tabName(streamer.uuid, "Streamer"));
            // A random UUID belongs to no user, so its name stays plain.
            assertEquals("Nobody", tabName(UUID.randomUUID(), "Nobody"));
            // The local player's own badge shows beside its name tag.
            assertEquals(Arrays.asList(Badges.prefix("default") + "Tester", Badges.prefix("default") + "Tester"), nameTag());

            InGame.run(() -> badges.setEnabled(false));
            assertEquals("Streamer", tabName(streamer.uuid, "Streamer"));
            assertEquals(Arrays.asList("Tester", "Tester"), nameTag());
        } finally {
            // Re-enabled even on failure, so other tests see badges on.
            InGame.run(() -> badges.setEnabled(true));
            streamer.closeBlocking();
        }
    }
}
