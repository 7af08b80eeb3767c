package com.welsaro.g;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Sample social data for the self test: friends, requests, one conversation and the counts. */
public final class SocialSamples {

    /** The friend who is in a game; the self test opens the conversation with them. */
    public static final UUID FRIEND_PLAYING = UUID.fromString("069a79f4-44e9-4726-a5be-fca90e38aaf5");

    private SocialSamples() {
    }

    /**
     * Fills the social manager with fixed sample data: three friends, then two single-entry lists
     * for the requests, a four-message history with FRIEND_PLAYING, an online count and a coin
     * balance.
     */
    public static void populate() {
        SocialState social = Welsaro.INSTANCE.getSocialManager();
        Role staff = new Role("staff", "staff");
        UUID jeb = UUID.fromString("853c80ef-3c37-49fd-aa49-938b674adae6");
        UUID dinnerbone = UUID.fromString("61699b2e-d327-4a01-9f1e-0ea8c3f06bc6");
        social.setFriends(Arrays.asList(
                        new Friend(FRIEND_PLAYING, "Notch", true, "ingame", "mc.hypixel.net", 0, staff),
                        new Friend(jeb, "jeb_", true, "menu", null, 2, Role.DEFAULT),
                        new Friend(dinnerbone, "Dinnerbone", false, null, null, 0, Role.DEFAULT)),
                Collections.singletonList(new Friend(UUID.fromString("f84c6a79-0a4e-45e0-879b-cd49ebd4c4e2"),
                        "Herobrine", false, null, null, 0, Role.DEFAULT)),
                Collections.singletonList(new Friend(UUID.fromString("7125ba8b-1c86-4508-b92b-b5c042ccfe2b"),
                        "Grumm", false, null, null, 0, Role.DEFAULT)));

        // The local player is the other side; without a session a fixed UUID stands in.
        UUID self = PlayerIdentity.self() != null ? PlayerIdentity.self() : new UUID(0L, 1L);
        long now = System.currentTimeMillis();
        String[] lines = {"hey, are you on tonight?", "yes, joining Hypixel now", "bed wars?", "sure, party up"};
        List<Message> page = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            // Odd indexes are sent by the local player, so the conversation alternates and the
            // friend speaks first.
            boolean mine = i % 2 == 1;
            // Message i is (4 - i) minutes old, so the page runs oldest first at 4, 3, 2 and 1
            // minutes ago.
            page.add(new Message("sample-" + i, now - (lines.length - i) * 60_000L,
                    mine ? self : FRIEND_PLAYING, mine ? FRIEND_PLAYING : self, lines[i]));
        }
        social.onHistory(FRIEND_PLAYING, page, true);
        social.setOnlineCount(1287);
        social.setCoins(450, "Coins");
    }
}
