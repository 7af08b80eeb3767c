/*
 * Checks two static helpers with no game running: the test that tells whether a server address is
 * Hypixel, and the parser that pulls the sender and message out of a chat line.
 */
package com.welsaro.g;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the feature modules rest on, outside the game. */
public class ModuleRulesTest {

    @Test
    public void hypixelIsTheDomainAndItsSubdomainsWithAnyPortOrCase() {
        // A match ignores surrounding spaces, letter case, a trailing dot and a port.
        for (String yes : new String[] {"hypixel.net", "mc.hypixel.net:25565", " MC.Hypixel.NET. ", "hypixel.net.:25565"}) {
            assertTrue(yes, HypixelFeatures.isHypixel(yes));
        }
        // null and empty addresses are rejected, as are names that only contain hypixel.net, names
        // that start with it, and other domains.
        for (String no : new String[] {null, "", "nothypixel.net", "hypixel.net.example.com", "hypixel.io", "localhost:25565"}) {
            assertFalse(no, HypixelFeatures.isHypixel(no));
        }
    }

    @Test
    public void playerChatIsToldFromBroadcasts() {
        // Each row holds the raw line, the expected sender and the expected message. The guild row
        // shows that only the colon after the sender ends the name.
        String[][] lines = {
            {"<Alice> hi there", "Alice", "hi there"},
            {"[Admin] <Bob> ok", "Bob", "ok"},
            {"[MVP+] Alice: hello", "Alice", "hello"},
            {"Party > [VIP] Bob: gg", "Bob", "gg"},
            {"Guild > Carl [GM]: hi: all", "Carl", "hi: all"},
            {"From [MVP++] Dan: psst", "Dan", "psst"},
            {"Eve whispers to you: meet me", "Eve", "meet me"},
        };
        for (String[] line : lines) {
            // playerLine returns a two-element array of sender and message.
            assertArrayEquals(line[0], new String[] {line[1], line[2]}, ChatMentions.playerLine(line[0]));
        }
        // Join notices, server tags and console-style lines are not player chat, so each gives
        // null.
        for (String broadcast : new String[] {"Alice joined the lobby!", "[WATCHDOG ANNOUNCEMENT]", "<Server> restarting",
            "[SERVER] Info: maintenance soon", "Watchdog: banned 5 players", "Welcome to the server, Alice"}) {
            assertNull(broadcast, ChatMentions.playerLine(broadcast));
        }
    }
}
