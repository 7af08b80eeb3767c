package com.welsaro.g;

import com.google.gson.JsonObject;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.PlatformManagedObject;
import java.net.URL;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// The code, attach and native-thread checks of the integrity scan. Code checks sample the stacks of the
// game thread and the network IO threads many times across a short window, so a hook that only runs now
// and then is still seen. They read only thread stack traces. Attach checks run once per scan and flag
// a setting switched back on or a running attach listener.
public final class CheatScanner {

    private CheatScanner() {}

    // ---- CODE ----
    private static final int SAMPLES = 40;
    private static final long SAMPLE_GAP_MS = 25L;
    private static final int MAX_CODE_FLAGS = 5;
    private static final String[] JDK_PACKAGES = {
            "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.ietf.", "org.w3c.", "org.xml.", "org.omg.", "org.jcp.",
            "netscape.", "com.oracle.", "apple.", "oracle."
    };
    // Set from the game's main thread.
    public static volatile Thread gameThread;

    /**
     * Appends flags to into and blocks the caller for the whole scan: about 40 × 25 ms = 1 s of
     * sampling, plus up to 200 ms more for the native-thread check.
     */
    public static void scan(final List<JsonObject> into, final boolean includeAttachChecks) {
        // Insertion order is kept, so when code flags are capped, the classes seen first are the
        // ones reported. A class seen again keeps its first position.
        final Map<String, String> hits = new LinkedHashMap<>();

        // Initial sweep over every live thread.
        for (final Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            inspect(entry.getValue(), hits);
        }

        // Watch set: the game thread plus the Netty client IO threads, sampled repeatedly.
        final List<Thread> watch = new ArrayList<>();
        // A game thread that is not set yet or has died is left out. With no watched threads, the
        // sampling loop does not run at all.
        if (gameThread != null && gameThread.isAlive()) watch.add(gameThread);
        for (final Thread alive : Thread.getAllStackTraces().keySet()) {
            final String name = alive.getName();
            if (name.startsWith("Netty Client IO") || name.startsWith("Netty Epoll Client IO")) watch.add(alive);
        }

        for (int sample = 0; sample < SAMPLES && !watch.isEmpty(); sample++) {
            for (final Thread thread : watch) inspect(thread.getStackTrace(), hits);
            try {
                Thread.sleep(SAMPLE_GAP_MS);
            } catch (final InterruptedException e) {
                // Restores the interrupt flag and stops sampling. The hits gathered so far are
                // still reported.
                Thread.currentThread().interrupt();
                break;
            }
        }

        int added = 0;
        for (final Map.Entry<String, String> hit : hits.entrySet()) {
            // Post-increment, so at most MAX_CODE_FLAGS (5) code flags are added per scan.
            if (added++ >= MAX_CODE_FLAGS) break;
            into.add(flag("code", hit.getKey() + " (" + hit.getValue() + ")"));
        }

        // ---- Attach checks: settings switched back on, or an attach listener running ----
        if (includeAttachChecks) {
            // vmOption returns null on any failure, so comparing against the literal adds nothing
            // when the option cannot be read.
            if ("false".equals(vmOption("DisableAttachMechanism"))) {
                into.add(flag("attach", "attaching was switched back on while the game runs"));
            }
            // This flag is only raised on Java 21 or newer.
            if ("true".equals(vmOption("EnableDynamicAgentLoading")) && javaMajor() >= 21) {
                into.add(flag("attach", "dynamic agent loading was switched back on while the game runs"));
            }
            if (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "Attach Listener".equals(t.getName())))
                into.add(flag("attach", "an attach listener is running"));
        }

        // Threads with no Java frames and a default "Thread-<n>" name, taken as attached from native code.
        for (final Thread suspicious : nativeAttachedThreads()) {
            into.add(flag("thread", "native thread attached to Java: " + suspicious.getName()));
        }
    }

    // ---- per-class verdict cache ----
    // Judging a class (Class.forName + protection domain) is costly and the same classes show up on every
    // sample, so each verdict is cached by class name, up to VERDICT_CAP entries.
    private static final int VERDICT_CAP = 5000;
    private static final Map<String, String> verdicts = new LinkedHashMap<>();

    private static void inspect(final StackTraceElement[] stack, final Map<String, String> hits) {
        for (final StackTraceElement frame : stack) {
            final String className = frame.getClassName();
            if (className == null || isJdk(className)) continue;
            // Skips generated classes: lambdas, hidden classes (names with "/0x"), proxies and
            // Mixin synthetic classes.
            if (className.contains("$$Lambda") || className.contains("/" + "0x") || className.contains("$Proxy") || className.startsWith("org.spongepowered.asm.synthetic.")) continue;
            final String verdict;
            synchronized (verdicts) {
                String cached = verdicts.get(className);
                if (cached == null) {
                    cached = judge(className);
                    // Once the cache is full, new classes are judged on every sighting but not
                    // stored. Existing entries are never evicted.
                    if (verdicts.size() < VERDICT_CAP) verdicts.put(className, cached);
                }
                verdict = cached;
            }
            // An empty verdict means the class looks legitimate and records nothing.
            if (!verdict.isEmpty()) hits.put(className, verdict);
        }
    }

    // Returns "" for a class that looks legitimate, or the reason it is suspicious.
    private static String judge(final String className) {
        // Try our own loader, then the game thread's context loader, then the system loader; any
        // throwable from loading a single name is ignored.
        Class<?> loaded = null;
        final ClassLoader[] loaders = {
                CheatScanner.class.getClassLoader(),
                contextLoader(gameThread),
                ClassLoader.getSystemClassLoader()
        };
        for (final ClassLoader loader : loaders) {
            if (loader == null) continue;
            // initialize=false, so looking up a name never runs its static initializer.
            try { loaded = Class.forName(className, false, loader); break; } catch (final Throwable ignored) {}
        }
        if (loaded == null) return "defined outside every known class loader";
        if (loaded.getClassLoader() == null) return "defined in the bootstrap class loader";
        final CodeSource source;
        try {
            source = loaded.getProtectionDomain().getCodeSource();
        } catch (final Throwable ignored) {
            // A protection domain that cannot be read counts as legitimate, not as a hit.
            return "";
        }
        final URL location = source == null ? null : source.getLocation();
        if (location == null) return "no file it was loaded from";
        if (isTemp(location)) return "loaded from a temp folder";
        return "";
    }

    private static boolean isJdk(final String name) {
        for (final String prefix : JDK_PACKAGES) if (name.startsWith(prefix)) return true;
        return false;
    }

    private static ClassLoader contextLoader(final Thread thread) {
        try { return thread == null ? null : thread.getContextClassLoader(); } catch (final Throwable ignored) { return null; }
    }

    private static boolean isTemp(final URL location) {
        final String temp = System.getProperty("java.io.tmpdir", "");
        // An empty tmpdir turns the temp-folder rule off.
        if (temp.isEmpty()) return false;
        try {
            // Lower-casing gives a case-insensitive prefix match. A URL that is not a file throws
            // and counts as not temp.
            final String file = new File(location.toURI()).getAbsolutePath().toLowerCase(Locale.ROOT);
            return file.startsWith(new File(temp).getAbsolutePath().toLowerCase(Locale.ROOT));
        } catch (final Throwable ignored) {
            return false;
        }
    }

    /**
     * Reflection keeps this working where com.sun.management is absent. Any failure returns null.
     */
    private static String vmOption(final String name) {
        try {
            final Class<? extends PlatformManagedObject> hsBeanClass =
                    Class.forName("com.sun.management.HotSpotDiagnosticMXBean").asSubclass(PlatformManagedObject.class);
            final PlatformManagedObject hsBean = ManagementFactory.getPlatformMXBean(hsBeanClass);
            final Object option = hsBeanClass.getMethod("getVMOption", String.class).invoke(hsBean, name);
            return String.valueOf(option.getClass().getMethod("getValue").invoke(option));
        } catch (final Throwable threw) {
            return null;
        }
    }

    // The running JVM's major version, from java.specification.version ("1.8" on Java 8, "21" on Java 21).
    private static int javaMajor() {
        final String version = System.getProperty("java.specification.version", "8");
        try {
            // "1.8" gives 8 and "21" gives 21. An unparsable value falls back to 8.
            return version.startsWith("1.") ? Integer.parseInt(version.substring(2)) : Integer.parseInt(version);
        } catch (final NumberFormatException threw) {
            return 8;
        }
    }

    // A live Java thread normally has frames, so an empty stack on a "Thread-<n>" is a thread with no Java origin.
    private static List<Thread> nativeAttachedThreads() {
        final List<Thread> attached = new ArrayList<>();
        for (final Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (entry.getValue().length != 0) continue;
            if (!entry.getKey().getName().matches("Thread-\\d+")) continue;
            attached.add(entry.getKey());
        }
        // Confirm over two more sweeps 100 ms apart; drop threads that died or gained Java frames.
        for (int check = 0; check < 2 && !attached.isEmpty(); check++) {
            try {
                Thread.sleep(100L);
            } catch (final InterruptedException interrupted) {
                Thread.currentThread().interrupt();
                // On interrupt, returns the candidates without the remaining confirmation sweeps.
                return attached;
            }
            attached.removeIf(thread -> !thread.isAlive() || thread.getStackTrace().length > 0);
        }
        return attached;
    }

    private static JsonObject flag(final String type, final String detail) {
        final JsonObject object = new JsonObject();
        object.addProperty("severity", "suspect");
        object.addProperty("type", type);
        // Details are cut to 180 characters.
        object.addProperty("detail", detail.length() > 180 ? detail.substring(0, 180) : detail);
        return object;
    }
}
