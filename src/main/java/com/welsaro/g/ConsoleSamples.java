/*
 * Fills the console manager with a fixed exchange of commands and answers, so the console screen
 * has output to show without a backend link.
 */
package com.welsaro.g;

import java.util.Arrays;

/** Sample console output for the self test's console screenshot. */
public final class ConsoleSamples {

    private ConsoleSamples() {
    }

    public static void populate() {
        // The console screen draws lines starting with "> " in the command colour.
        Welsaro.INSTANCE.getConsoleManager().add(Arrays.asList(
                "> help",
                "Commands: help, online, players, say <text>, block <name>",
                "> online",
                "3 players online",
                "> players",
                "Notch (ingame, mc.hypixel.net), jeb_ (menu), Dinnerbone (menu)",
                "> say Server restart in 10 minutes",
                "Broadcast sent to 3 players"));
    }
}
