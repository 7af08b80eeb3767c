package com.welsaro.g;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiDownloadTerrain;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.world.WorldSettings;
import net.minecraft.world.WorldType;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;

/**
 * Runs a test class inside the game as the README start runs it: the backend stand-in on
 * localhost:8080, then LaunchWrapper with the real Mixin and the stand-in Minecraft on its own
 * thread, once per test JVM. The test class is loaded by the game's class loader, so it sees the
 * same client as the game, with the mixins applied. Needs an X display (Xvfb in CI).
 */
public class InGame extends BlockJUnit4ClassRunner {

    /**
     * Relative to the working directory. Logs, the game folder and screenshots go here, and it is
     * wiped on the first start.
     */
    static final File DIR = new File("target/test-game");
    private static Process backend;

    public InGame(Class<?> test) throws InitializationError {
        // The runner works on the class as loaded by the game's loader, not the one JUnit handed
        // in.
        super(load(test));
    }

    /**
     * Synchronized with the backend == null check, so start runs only once per JVM.
     */
    private static synchronized Class<?> load(Class<?> test) throws InitializationError {
        try {
            if (backend == null) {
                start();
            }
            // Initializing here runs the test class's static setup inside the game's loader.
            return Class.forName(test.getName(), true, Launch.classLoader);
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    private static void start() throws Exception {
        deleteTree(DIR);
        DIR.mkdirs();
        // The services stand-in (stubs/services.sh) answers the host names of stubs/services.hosts
        // (the pom passes that file as jdk.net.hosts.file) on port 443, as stubs/run.sh reaches it.
        System.setProperty("javax.net.ssl.trustStore", "target/services/truststore.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        Process services = new ProcessBuilder("stubs/services.sh").redirectErrorStream(true)
                .redirectOutput(new File(DIR, "services.log")).start();
        System.getProperties().put("welsaro.test.services", services);
        Runtime.getRuntime().addShutdownHook(new Thread(services::destroy));
        // Also stops waiting when the process has died, so a failed start doesn't sit out the full
        // 120 s.
        waitFor(() -> log("services.log").contains("listening on") || !services.isAlive(), 120);
        // The client reads its server from welsaro.properties; the test classes come first on the
        // class path, so a free port is chosen here and both sides use it. The built version stays.
        int port;
        // The socket exists only to learn a free port; it is closed so the backend can bind that
        // port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String built = new String(Files.readAllBytes(new File("target/classes/welsaro.properties").toPath()),
                StandardCharsets.UTF_8);
        // (?m) makes ^ and $ match each line, so only the server line is replaced.
        Files.write(new File("target/test-classes/welsaro.properties").toPath(), built
                .replaceAll("(?m)^server=.*$", "server=ws://localhost:" + port).getBytes(StandardCharsets.UTF_8));
        backend = java("stubs.backend.Backend", "stubs/backend.json", String.valueOf(port))
                .redirectOutput(new File(DIR, "backend.log")).start();
        System.getProperties().put("welsaro.test.backend", backend);
        // Shutdown hooks end the child processes when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
        waitFor(() -> backendLog().contains("backend stand-in on"), 20);
        // The backend stand-in sells nothing: the tests' player is given what the tests wear and play.
        backend("give Tester wings_void hat_tophat halo_gold cape_welsaro cape_pulse cape_ember flex");
        // Ownership is confirmed before the game starts, so the player owns the items at login.
        waitFor(() -> backendLog().contains("Tester now owns"), 10);
        Thread game = new Thread(() -> {
            try {
                Launch.main(new String[] {"--tweakClass", "org.spongepowered.asm.launch.MixinTweaker",
                        "--mixin", "mixins.welsaro.json", "--gameDir", new File(DIR, "game").getPath(),
                        "--username", "Tester"});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "main"); // Mixin reads the launch stage from the stack of the thread named main
        // A daemon, because the game loop never returns and would otherwise keep the test JVM
        // alive.
        game.setDaemon(true);
        game.start();
        // Launch.main sets the loader on the game thread, so it is polled for.
        waitFor(() -> Launch.classLoader != null, 20);
        // Excluded packages are taken from the parent loader, so the runner and the tests share
        // one set of JUnit and Hamcrest classes and the annotations match.
        Launch.classLoader.addClassLoaderExclusion("org.junit.");
        Launch.classLoader.addClassLoaderExclusion("org.hamcrest.");
        // Loaded through the game's loader; the runner's own copy would be a separate class with
        // its own INSTANCE.
        Class<?> client = Class.forName("com.welsaro.g.Welsaro", true, Launch.classLoader);
        Object instance = client.getField("INSTANCE").get(null);
        waitFor(() -> {
            try {
                return (Boolean) client.getMethod("isInitialized").invoke(instance);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }, 60);
    }

    /**
     * A JVM on the test class path that reaches the services stand-in as stubs/run.sh's game and
     * stubs/backend.sh's backend do (its host names and certificate).
     */
    static ProcessBuilder java(String... args) {
        List<String> command = new ArrayList<>(Arrays.asList("java", "-Djava.library.path=/usr/lib/jni",
                "-Djdk.net.hosts.file=stubs/services.hosts", "-Djavax.net.ssl.trustStore=target/services/truststore.p12",
                "-Djavax.net.ssl.trustStorePassword=changeit", "-cp", System.getProperty("java.class.path")));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).redirectErrorStream(true);
    }

    // Used from the test classes, inside the game's class loader.

    /** Runs the task on the game thread and returns its result. */
    @SuppressWarnings("unchecked")
    static <T> T call(Callable<T> task) throws Exception {
        // The result goes through an array because the lambda can only capture effectively final
        // locals.
        Object[] out = new Object[1];
        run(() -> {
            try {
                out[0] = task.call();
            } catch (Exception e) {
                // Checked exceptions are wrapped so the failure reaches the caller through run.
                throw new IllegalStateException(e);
            }
        });
        return (T) out[0];
    }

    /** Loads a plain singleplayer world once and waits until the player is in it. */
    static void world() throws Exception {
        Minecraft mc = Minecraft.func_71410_x();
        // Under Xvfb the window never has focus, which would open the pause menu.
        mc.field_71474_y.field_82881_y = false;
        // A world is created only when none is loaded; later calls reuse it.
        if (mc.field_71441_e == null) {
            run(() -> mc.func_71371_a("welsaro-test", "Welsaro test", new WorldSettings(1L,
                    WorldSettings.GameType.CREATIVE, false, false, WorldType.field_77138_c)));
        }
        waitFor(() -> mc.field_71441_e != null && mc.field_71439_g != null
                && !(mc.field_71462_r instanceof GuiDownloadTerrain), 60);
        run(() -> mc.func_147108_a(null));
    }

    static void run(Runnable task) throws Exception {
        // The task's future is waited on for at most 30 s, so a stuck game thread fails the test
        // instead of hanging it.
        Minecraft.func_71410_x().func_152344_a(task).get(30, TimeUnit.SECONDS);
    }

    /** Waits (polling) until the condition holds, failing after the given seconds. */
    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The long multiplication keeps large second counts from overflowing int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is checked before the deadline, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + seconds + " s");
            }
            Thread.sleep(50);
        }
    }

    /** Waits for the given number of game ticks to pass. */
    static void ticks(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Each empty task waits for the game thread to run its queued work; 50 ms is one tick
            // at 20 ticks per second.
            run(() -> { });
            Thread.sleep(50);
        }
    }

    static String backendLog() {
        return log("backend.log");
    }

    /** A log in the test game's folder (backend.log, services.log), or "" before it exists. */
    static String log(String name) {
        try {
            return new String(Files.readAllBytes(new File(DIR, name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable file gives "", so contains() checks keep polling.
            return "";
        }
    }

    /** Types a command into the backend stand-in's console. */
    static void backend(String command) throws IOException {
        type("welsaro.test.backend", command);
    }

    /** Types a command into the services stand-in's console ("premium on"). */
    static void services(String command) throws IOException {
        type("welsaro.test.services", command);
    }

    private static void type(String process, String command) throws IOException {
        // The runner and the tests are loaded by different class loaders, so the processes are
        // kept where both can reach them.
        OutputStream in = ((Process) System.getProperties().get(process)).getOutputStream();
        // The newline ends the command; the flush sends it now.
        in.write((command + "\n").getBytes(StandardCharsets.UTF_8));
        in.flush();
    }

    static void deleteTree(File file) {
        // listFiles gives null for a plain file or a missing path. Failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
