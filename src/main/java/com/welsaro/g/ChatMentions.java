package com.welsaro.g;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Pings you when your name (or a keyword) shows up in chat — a click plus a small toast. It only pings
// for lines that look like player chat, not broadcasts or the server talking.
public class ChatMentions extends Module {

    private static final long COOLDOWN_MS = 1500;

    private final BooleanSetting yourName = register(new BooleanSetting("Your Name", true));
    private final TextSetting keywords = register(new TextSetting("Keywords", "", 200, "Comma separated, e.g. clan, party"));
    private final BooleanSetting sound = register(new BooleanSetting("Sound", true));
    private final BooleanSetting notification = register(new BooleanSetting("Notification", true));

    // Player chat is "<rank stuff> name: message". Captures the bare player name and the message.
    // The vanilla forms carry no ":", so they fall to their own explicit patterns.
    private static final Pattern PLAYER_LINE = Pattern.compile(
            "^(?:(?:[A-Za-z]+ ?>|From|\\[[A-Z]{2,10}\\]) )?"   // Hypixel channel prefix: "Guild >" / "Party >" / "From" / "[SOMETHING]"
                    + "(?:\\[[^\\]]{1,24}\\] ?)*"               // any remaining bracketed rank/prestige tags
                    + "([A-Za-z0-9_]{1,16})(?: \\[[^\\]]{1,10}\\])?: (.*)$"); // name [GUILD_TAG]: — captures bare name + message

    // Vanilla/offline chat: "<name> msg", optionally behind a [RANK] tag.
    private static final Pattern VANILLA_LINE = Pattern.compile(
            "^(?:\\[[^\\]]{1,24}\\] ?)*<([A-Za-z0-9_]{1,16})> (.*)$");

    // Direct messages from another player.
    private static final Pattern WHISPER_LINE = Pattern.compile(
            "^([A-Za-z0-9_]{1,16}) whispers to you: (.*)$");

    // Captured names that are never real players, such as "server" or "console".
    private static final Pattern NOT_PLAYERS = Pattern.compile(
            "(?i)server|console|system|watchdog|admin|broadcast|announcement|info|tip|hypixel");

    /**
     * One cooldown is shared by every word.
     */
    private long lastPing;

    public ChatMentions() {
        super("Chat Mentions", "Pings you when a player says your name in chat", Category.MISC);
        setIcon('\uea35');
        setDefaultEnabled(true);
    }

    private List<String> words() {
        final List<String> out = new ArrayList<>();
        // With no session, only the keywords are used.
        if (yourName.get() && game().session() != null) out.add(game().session().getName());
        // Keywords are split on commas and trimmed; empty entries are dropped.
        for (final String keyword : keywords.get().split(",")) {
            if (!keyword.trim().isEmpty()) out.add(keyword.trim());
        }
        return out;
    }

    @Subscribe
    public void onChat(final ChatEvent event) {
        final String raw = event.getText();

        // Recognise an actual player chat line (optionally behind a channel prefix). This both gates
        // broadcasts/server messages and strips the prefix so we match the bare player message.
        final String[] parts = playerLine(raw);
        if (parts == null) return;

        // Never ping for your own messages.
        final String self = game().session() == null ? null : game().session().getName();
        // Own-name check ignores case, so a differently cased self line is still skipped.
        if (self != null && self.equalsIgnoreCase(parts[0])) return;

        final String message = parts[1].toLowerCase(Locale.ROOT);

        for (final String word : words()) {
            // Whole-word match so "anna" doesn't fire inside an unrelated word.
            final Pattern pattern = Pattern.compile("(^|[^a-z0-9_])"
                    + Pattern.quote(word.toLowerCase(Locale.ROOT)) + "($|[^a-z0-9_])");
            if (pattern.matcher(message).find()) {
                final long now = System.currentTimeMillis();
                // Inside the 1500 ms window the message is dropped without a ping. lastPing is not
                // moved, so the window runs from the last real ping.
                if (now - lastPing < COOLDOWN_MS) return;
                lastPing = now;
                // The toast shows the full line, cut to 90 characters.
                if (sound.get()) game().playClickSound();
                if (notification.get()) Welsaro.INSTANCE.getNotificationManager()
                        .push("Mentioned in chat", raw.length() > 90 ? raw.substring(0, 90) + "..." : raw);
                return;
            }
        }
    }

    // Splits a recognised player-chat line into {name, message}; null if it isn't player chat.
    public static String[] playerLine(final String line) {
        // Order matters: whisper, then vanilla, then player chat. The first full match decides,
        // even if NOT_PLAYERS then rejects it.
        final Pattern[] patterns = {WHISPER_LINE, VANILLA_LINE, PLAYER_LINE};
        for (final Pattern pattern : patterns) {
            final Matcher m = pattern.matcher(line);
            if (m.matches()) {
                final String name = m.group(1);
                // Reject captured words that are never real players (servers, announcers, etc.).
                if (NOT_PLAYERS.matcher(name).matches()) return null;
                return new String[]{name, m.group(2)};
            }
        }
        return null;
    }

}
