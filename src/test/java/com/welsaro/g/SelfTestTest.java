/*
 * Runs the game in a separate JVM with the self-test environment variable set. It then checks the
 * captured log, the backend log and the screenshot count, and that four of the screenshots are not
 * blank.
 */
package com.welsaro.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The built-in self test, started as the README starts it, passes against the backend stand-in. */
@RunWith(InGame.class)
public class SelfTestTest {

    @Test
    public void selfTestWalksEveryScreenAndPasses() throws Exception {
        // The items are given first because the run is later expected to leave "SelfTester wears"
        // in the backend log.
        InGame.backend("give SelfTester wings_void hat_tophat halo_gold flex");
        File dir = new File(InGame.DIR, "selftest");
        File log = new File(InGame.DIR, "selftest.log");
        ProcessBuilder start = InGame.java("net.minecraft.launchwrapper.Launch",
                "--tweakClass", "org.spongepowered.asm.launch.MixinTweaker", "--mixin", "mixins.welsaro.json",
                "--gameDir", dir.getPath(), "--username", "SelfTester").redirectOutput(log);
        // Set only for the launched process. Its standard output goes to selftest.log for the
        // checks below.
        start.environment().put("WELSARO_SELFTEST", "1");
        Process game = start.start();
        // A run past 300 seconds is killed and failed rather than left to hang the build.
        if (!game.waitFor(300, TimeUnit.SECONDS)) {
            game.destroyForcibly();
            fail("the self test did not finish");
        }
        String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The whole log is the failure message, so a nonzero exit shows what the game printed.
        assertEquals(out, 0, game.exitValue());
        assertTrue(out.contains("WELSARO SELF TEST PASSED"));
        assertTrue(out.contains("WELSARO PERF all HUD mods"));
        assertTrue(InGame.backendLog().contains("SelfTester wears"));

        String[] shots = new File(dir, "screenshots").list();
        assertEquals(26, shots.length);
        for (String name : new String[] {"welsaro-main-menu", "welsaro-mod-menu", "welsaro-social", "welsaro-skins"}) {
            BufferedImage image = ImageIO.read(new File(dir, "screenshots/" + name + ".png"));
            int first = image.getRGB(0, 0);
            boolean varied = false;
            // Samples every seventh pixel in both directions and stops at the first one that
            // differs from the top-left pixel. An image of one flat colour fails.
            for (int y = 0; y < image.getHeight() && !varied; y += 7) {
                for (int x = 0; x < image.getWidth() && !varied; x += 7) {
                    varied = image.getRGB(x, y) != first;
                }
            }
            assertTrue(name + " shows something", varied);
        }
    }
}
