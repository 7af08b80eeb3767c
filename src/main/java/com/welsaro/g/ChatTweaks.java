/*
 * Handles each chat event in a fixed order: on Hypixel it may cancel lobby-join or Watchdog lines,
 * and otherwise it may add a time prefix. A cancelled line returns early, so it never gets a
 * timestamp. The two date formatters are built once per module and reused on every event.
 */
package com.welsaro.g;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

// A small group of chat options: timestamps on messages, and hiding Hypixel's lobby join spam and
// Watchdog messages. The filters only act on Hypixel.
public class ChatTweaks extends Module {

    // "Name joined the lobby!" and its variants Hypixel's lobby broadcasts.
    private static final Pattern LOBBY_JOIN = Pattern.compile(
            "^(?: *>>> )?.+ (?:joined|spooked into|slid into|sled into) the lobby!(?: <<<)?$");

    // Watchdog announcements, ban broadcasts and the blacklisted-modifications warning.
    private static final Pattern ANNOUNCEMENT = Pattern.compile(
            "^(?:\\[WATCHDOG ANNOUNCEMENT\\].*"
                    + "|Watchdog has banned .*"
                    + "|Staff have banned an additional .*"
                    + "|Blacklisted modifications are a bannable offense!.*)$");

    private final BooleanSetting timestamps = register(new BooleanSetting("Timestamps", false));
    private final ModeSetting format = register(new ModeSetting("Time Format", "24 Hour", "24 Hour", "12 Hour"));
    private final BooleanSetting hideLobbyJoins = register(new BooleanSetting("Hide Lobby Joins", true));
    private final BooleanSetting hideAnnouncements = register(new BooleanSetting("Hide Watchdog Messages", false));

    /**
     * Both patterns are kept ready so each message only selects one. "h:mm a" gives an unpadded
     * hour with a marker, such as "2:05 PM".
     */
    private final SimpleDateFormat format24 = new SimpleDateFormat("HH:mm");
    private final SimpleDateFormat format12 = new SimpleDateFormat("h:mm a");

    public ChatTweaks() {
        super("Chat Tweaks", "Timestamps and less lobby spam", Category.HYPIXEL);
        setIcon('\ueb6c');
        setDefaultEnabled(true);
        // The format choice is only shown while timestamps are on, since it has no effect
        // otherwise.
        format.visibleWhen(timestamps::get);
    }

    @Subscribe
    public void onChat(final ChatEvent event) {
        final String text = event.getText();

        if (HypixelFeatures.isOnHypixel()) {
            if (hideLobbyJoins.get() && LOBBY_JOIN.matcher(text).matches()) {
                event.setCancelled(true);
                return;
            }
            // Trimmed before matching, because this pattern has no room for surrounding spaces,
            // unlike LOBBY_JOIN, which allows leading spaces before ">>>".
            if (hideAnnouncements.get() && ANNOUNCEMENT.matcher(text.trim()).matches()) {
                event.setCancelled(true);
                return;
            }
        }

        // Blank or whitespace-only lines get no prefix, so spacer lines stay empty.
        if (timestamps.get() && !text.trim().isEmpty()) {
            final SimpleDateFormat chosen = format.is("12 Hour") ? format12 : format24;
            final String time = chosen.format(new Date());
            // Uses § colour codes: dark grey brackets, grey time, then a reset so the message
            // keeps its own colours. For example, "[14:05] ".
            event.setPrefix("\u00a78[\u00a77" + time + "\u00a78] \u00a7r");
        }
    }

}
