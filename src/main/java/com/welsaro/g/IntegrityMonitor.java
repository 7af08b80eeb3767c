/*
 * Runs a repeating integrity scan whose lists come from the server and reports the results back
 * over the socket. onRules stores the latest rule object and starts a single low-priority daemon
 * thread. That thread waits, then repeatedly calls scanAndReport while the socket is authenticated
 * and rules exist. scanAndReport gathers severity-tagged flags from the command line, mods,
 * loadable classes, thread names, native modules and CheatScanner, drops duplicates, and sends
 * them with the full mod list. onBlock is the reverse path: it shows the server's message and
 * quits the game on the main thread after a pause.
 */
package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

// The server-controlled integrity scan. The rules (cheat lists and allow lists) come from the server;
// each scan sends a report of flags and loaded mods, and the server decides whether to block.
public final class IntegrityMonitor {

    private static final long INTERVAL_MS = 60_000L;   // rescan cadence
    private static final long FIRST_SCAN_MS = 10_000L; // delay before the first sweep

    /**
     * Written under the onRules lock and read without it by the scan thread. volatile makes each
     * loop see the newest object.
     */
    private volatile JsonObject rules;
    /**
     * Null until the first onRules. It is only read and set inside the synchronized method, so at
     * most one scan thread is ever started.
     */
    private Thread thread;

    // Stores the latest rules and starts the scan thread on first use.
    public synchronized void onRules(final JsonObject payload) {
        rules = payload;
        // The game thread is captured by running a task on it, which CheatScanner later uses for
        // sampling and for its context loader.
        if (CheatScanner.gameThread == null)
            Welsaro.platform().runOnMainThread(() -> CheatScanner.gameThread = Thread.currentThread());
        // Later rule updates only swap the rules field, and the running loop picks them up on its
        // next pass.
        if (thread == null) {
            thread = new Thread(this::run, "Welsaro Integrity");
            thread.setDaemon(true);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    // The server's order to shut the game.
    public void onBlock(final JsonObject payload) {
        // Falls back to a built-in text when the payload has no "message".
        final String message = JsonUtil.string(payload, "message", "Welsaro detected a cheat client and closed the game.");
        Welsaro.LOGGER.warn("Closing the game: {}", message);
        // Show the reason, wait a moment, then quit on the main thread.
        Welsaro.INSTANCE.getNotificationManager().push("Welsaro Anti-cheat", message, 10_000L);
        // A separate thread keeps the socket handler from blocking for the 5 s pause. An interrupt
        // only shortens the wait; the quit still runs.
        final Thread quit = new Thread(() -> {
            try { Thread.sleep(5000L); } catch (final InterruptedException ignored) {}
            Welsaro.platform().runOnMainThread(() -> Welsaro.platform().quit());
        }, "Welsaro Integrity Close");
        quit.setDaemon(true);
        quit.start();
    }

    private void run() {
        // An interrupt during the first delay or between scans ends the thread for good.
        try { Thread.sleep(FIRST_SCAN_MS); } catch (final InterruptedException threw) { return; }
        while (true) {
            try {
                // Reads the field again on every pass, so a rules update arriving between scans is
                // used next time.
                if (Welsaro.INSTANCE.getSocketManager().isAuthenticated() && rules != null)
                    scanAndReport(rules);
            } catch (final Throwable failed) {
                // Any failure is logged at debug level and the loop keeps going, so one bad scan
                // doesn't stop later ones.
                Welsaro.LOGGER.debug("Integrity scan failed: {}", failed.toString());
            }
            try { Thread.sleep(INTERVAL_MS); } catch (final InterruptedException threw) { return; }
        }
    }

    private void scanAndReport(final JsonObject r) {
        final List<JsonObject> flags = new ArrayList<>();
        final List<String> mods = Welsaro.platform().loadedMods();
        // Dev builds skip the agent and code checks.
        final boolean dev = "dev".equals(Welsaro.VERSION);

        // 1. JVM agents and boot class path changes on the command line.
        if (!dev) {
            for (final String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
                final String lower = arg.toLowerCase(Locale.ROOT);
                // Lowercasing first lets "-xbootclasspath" also match the "-Xbootclasspath/a:" and
                // "/p:" forms.
                if (lower.startsWith("-javaagent:") || lower.startsWith("-agentpath:")
                        || lower.startsWith("-agentlib:") || lower.startsWith("-xbootclasspath")) {
                    flags.add(flag("high", "agent", shorten(arg)));
                }
            }
        }

        // 2. Mods: exact cheat-mod names are hard evidence; anything off the allowlist is a lesser signal.
        final List<String> cheatMods = strings(r, "cheatMods");
        // An empty or missing allow list flags every non-cheat mod as "low".
        final List<String> allowed = strings(r, "allowedMods");
        for (final String mod : mods) {
            // Cheat names are compared exactly, ignoring case. Allowed entries are globs.
            if (matchesName(mod, cheatMods)) flags.add(flag("high", "mod", mod));
            else if (!matchesGlob(mod, allowed)) flags.add(flag("low", "mod", mod));
        }

        // 3. Classes: a loadable class known to belong to a cheat.
        for (final String className : strings(r, "cheatClasses")) {
            // A class found by any of the three loaders is flagged once, thanks to the break.
            for (final ClassLoader loader : new ClassLoader[]{ IntegrityMonitor.class.getClassLoader(),
                    ClassLoader.getSystemClassLoader(), Thread.currentThread().getContextClassLoader() }) {
                if (loader != null && isLoadable(className, loader)) { flags.add(flag("high", "class", className)); break; }
            }
        }

        // 4. Threads: a live thread whose name matches a cheat pattern.
        final List<Pattern> cheatThreads = patterns(r, "cheatThreads");
        for (final Thread live : Thread.getAllStackTraces().keySet()) {
            final String name = live.getName();
            for (final Pattern pattern : cheatThreads) {
                // Uses find, so a pattern may match any part of the name. One flag per thread,
                // even if several patterns match.
                if (pattern.matcher(name).find()) { flags.add(flag("high", "thread", shorten(name))); break; }
            }
        }

        // 5. Native modules loaded into the process.
        final List<String> modules = NativeLibraries.list();
        // Rule lists are only parsed when there is at least one module path.
        if (!modules.isEmpty()) {
            final List<Pattern> cheatModules = patterns(r, "cheatModules");
            final List<Pattern> directories = patterns(r, "nativeAllowedDirs");
            final List<String> names = strings(r, "nativeAllowedNames");
            final List<Pattern> files = patterns(r, "nativeAllowedFiles");
            final String javaHome = normalize(System.getProperty("java.home", ""));
            final String gameDir = normalize(Welsaro.platform().gameDirectory().getAbsolutePath());
            for (final String path : modules) {
                final String norm = normalize(path);
                final String file = new File(path).getName();
                // Set when a cheat pattern matches, so a cheat DLL never gets a second "medium"
                // flag.
                boolean flagged = false;
                // A known cheat DLL is flagged before any allow rule is checked.
                for (final Pattern cheat : cheatModules) {
                    if (cheat.matcher(file).find()) {
                        flags.add(flag("high", "dll", shorten(path)));
                        flagged = true;
                        break;
                    }
                }
                // Otherwise skip the Java runtime, the game directory, runtime extractions and the
                // allowed names, files and directories.
                if (!flagged
                        && !norm.startsWith(javaHome) && !norm.startsWith(gameDir)
                        && !isRuntimeExtraction(norm)
                        && !matchesGlob(file, names) && !matchesAny(file, files)
                        && !matchesAny(norm, directories)
                        && isUserFolder(norm)) {
                    // Only an unknown DLL in a per-user folder is flagged.
                    flags.add(flag("medium", "dll", shorten(path)));
                }
            }
        }

        // 6. Code checks; the attach checks only when the welsaro.skinLibrary property is set.
        if (!dev) CheatScanner.scan(flags, System.getProperty("welsaro.skinLibrary") != null);

        final JsonObject body = new JsonObject();
        final JsonArray arr = new JsonArray();
        // Flags are compared by their full JSON text. The first of each identical flag is kept, in
        // order.
        for (final JsonObject flag : dedupe(flags)) arr.add(flag);
        body.add("flags", arr);
        final JsonArray modArr = new JsonArray();
        // The server always receives the whole mod list, not just the flagged mods.
        for (final String mod : mods) modArr.add(new JsonPrimitive(mod));
        body.add("mods", modArr);
        Welsaro.INSTANCE.getSocketManager().send("integrity_report", body);
    }

    private static boolean isRuntimeExtraction(final String norm) {
        // Matches backslash forms, which only works on paths already passed through normalize.
        return norm.contains("\\lwjgl") || norm.contains("\\jna") || norm.contains("\\natives") || norm.contains("\\jansi");
    }

    private static boolean matchesAny(final String value, final List<Pattern> patterns) {
        for (final Pattern pattern : patterns) if (pattern.matcher(value).find()) return true;
        return false;
    }

    private static boolean isUserFolder(final String norm) {
        final String temp = normalize(System.getProperty("java.io.tmpdir", ""));
        // The temp directory is normalized the same way as norm, so the prefix check compares like
        // with like.
        return (!temp.isEmpty() && norm.startsWith(temp))
                || norm.contains("\\appdata\\") || norm.contains("\\users\\")
                || norm.contains("\\downloads\\") || norm.contains("\\desktop\\");
    }

    private static String normalize(final String path) {
        return path.replace('/', '\\').toLowerCase(Locale.ROOT);
    }

    // Whether the loader can find the class; any throwable counts as not loadable.
    private static boolean isLoadable(final String className, final ClassLoader loader) {
        // false skips static initializers, so probing a name runs none of that class's code.
        try { Class.forName(className, false, loader); return true; } catch (final Throwable ignored) { return false; }
    }

    private static boolean matchesName(final String name, final List<String> names) {
        for (final String candidate : names) if (name.equalsIgnoreCase(candidate)) return true;
        return false;
    }

    private static boolean matchesGlob(final String name, final List<String> globs) {
        for (final String glob : globs) {
            final StringBuilder regex = new StringBuilder("(?i)");
            for (final char character : glob.toCharArray()) {
                // "*" becomes ".*", "?" becomes ".", and every other character is quoted. For
                // example, "fabric-*" matches "Fabric-API" in full, ignoring case.
                regex.append(character == '*' ? ".*" : character == '?' ? "." : Pattern.quote(String.valueOf(character)));
            }
            if (name.matches(regex.toString())) return true;
        }
        return false;
    }

    private static List<String> strings(final JsonObject r, final String key) {
        // A missing key or a non-array value yields an empty list rather than an error.
        if (!r.has(key) || !r.get(key).isJsonArray()) return Collections.emptyList();
        final List<String> out = new ArrayList<>();
        for (final JsonElement e : r.getAsJsonArray(key))
            if (e.isJsonPrimitive()) out.add(e.getAsString());
        return out;
    }

    private static List<Pattern> patterns(final JsonObject r, final String key) {
        final List<Pattern> out = new ArrayList<>();
        for (final String value : strings(r, key)) {
            // A server pattern that doesn't compile is dropped silently, and the rest still apply.
            try { out.add(Pattern.compile(value)); } catch (final PatternSyntaxException ignored) {}
        }
        return out;
    }

    private static JsonObject flag(final String severity, final String type, final String detail) {
        final JsonObject object = new JsonObject();
        object.addProperty("severity", severity);
        object.addProperty("type", type);
        // Stored as given. Callers pass shorten for thread names, paths and arguments, but mod and
        // class names go in whole.
        object.addProperty("detail", detail);
        return object;
    }

    private static List<JsonObject> dedupe(final List<JsonObject> flags) {
        final Set<String> seen = new LinkedHashSet<>();
        final List<JsonObject> out = new ArrayList<>();
        for (final JsonObject flag : flags) if (seen.add(flag.toString())) out.add(flag);
        return out;
    }

    private static String shorten(final String value) {
        // Keeps the first 180 characters.
        return value.length() > 180 ? value.substring(0, 180) : value;
    }

}
