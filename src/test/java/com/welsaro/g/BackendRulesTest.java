/*
 * Tests the SocketManager's reconnect backoff, its refusal reporting and the PacketRegistry
 * without a running game, reaching private members by reflection. field and set read and write a
 * declared field. drop calls the private scheduleReconnect and reads back the delay of the
 * retryTask it stored.
 */
package com.welsaro.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The rules of the backend link that need no game: backoff, refusals and the packet registry. */
public class BackendRulesTest {

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field inherited from a
        // superclass would throw NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** Lets the link drop once and returns the delay of the retry it schedules, in seconds. */
    private static long drop(SocketManager socket) throws Exception {
        Method schedule = SocketManager.class.getDeclaredMethod("scheduleReconnect");
        schedule.setAccessible(true);
        schedule.invoke(socket);
        // Rounds milliseconds to seconds because a little time passes between scheduling and
        // reading; for example, 4998 ms becomes 5.
        return Math.round(((ScheduledFuture<?>) field(socket, "retryTask")).getDelay(TimeUnit.MILLISECONDS) / 1000.0);
    }

    @Test
    public void backoffDoublesToTwoMinutesAndStartsOverOnlyAfterAStableLink() throws Exception {
        SocketManager socket = new SocketManager();
        try {
            List<Long> delays = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                delays.add(drop(socket));
            }
            // The delay doubles from 5 s and is capped at 120: 5, 10, 20, 40, 80, then 160 is cut
            // to 120, and it stays at 120.
            assertEquals(Arrays.asList(5L, 10L, 20L, 40L, 80L, 120L, 120L), delays);

            // A link replaced before it was stable leaves the backoff where it was.
            WelsaroWebSocket first = new WelsaroWebSocket(new URI("ws://localhost:1"), new HashMap<>(), socket);
            set(socket, "client", first);
            // Opening the first link sets up stableTask. The client is swapped before that task
            // runs, which stands in for a link that was replaced before it counted as stable.
            socket.onOpen(first);
            Runnable stable = (Runnable) field(socket, "stableTask");
            set(socket, "client", new WelsaroWebSocket(new URI("ws://localhost:1"), new HashMap<>(), socket));
            // Run by hand instead of after a 60 s wait; the client is no longer the first link, so
            // the backoff stays at 120.
            stable.run();
            assertEquals(120L, drop(socket));

            // One that stayed up 60 s starts the backoff over.
            WelsaroWebSocket second = (WelsaroWebSocket) field(socket, "client");
            socket.onOpen(second);
            assertEquals(SocketManager.State.CONNECTED, socket.getState());
            ((Runnable) field(socket, "stableTask")).run();
            // After a stable link, the next drop starts again at 5 s.
            assertEquals(5L, drop(socket));
        } finally {
            // Runs even when an assertion fails.
            socket.disconnect();
        }
    }

    @Test
    public void aRefusalIsReportedOnceUntilTheNextSuccess() {
        SocketManager socket = new SocketManager();
        // refuse returns true the first time a message is seen and false on a repeat. The second
        // argument marks a ban. A different message, such as maintenance, is reported again.
        assertTrue(socket.refuse("You are banned from Welsaro.", true));
        assertTrue(socket.isBanned());
        assertEquals("You are banned from Welsaro.", socket.getBlockedMessage());
        assertFalse(socket.refuse("You are banned from Welsaro.", true));
        assertTrue(socket.refuse("Welsaro is down for maintenance.", false));
        assertFalse(socket.refuse("Welsaro is down for maintenance.", false));
        // A success (here with no link open, so the state stays Offline) clears the refusal.
        socket.setAuthenticated(true);
        assertEquals(SocketManager.State.DISCONNECTED, socket.getState());
        assertFalse(socket.isBanned());
        assertNull(socket.getBlockedMessage());
        // Once the refusal is cleared, the same maintenance message counts as new again.
        assertTrue(socket.refuse("Welsaro is down for maintenance.", false));
    }

    @Test
    public void everyPacketTypeMapsToItsClassBothWays() {
        for (String type : new String[] {"auth_challenge", "auth_result", "friends", "message", "history",
            "online_count", "player_info", "coins", "integrity_rules", "integrity_block", "cosmetics", "emote",
            "console", "party"}) {
            Packet packet = PacketRegistry.create(type);
            // Each of the 14 types must create a packet whose class maps back to the same type
            // name.
            assertEquals(type, PacketRegistry.getType(packet.getClass()));
        }
        assertNull(PacketRegistry.create("nothing"));
        // An unregistered Packet subclass has no type name, and an unknown name creates no packet.
        assertNull(PacketRegistry.getType(new Packet() { }.getClass()));
    }
}
