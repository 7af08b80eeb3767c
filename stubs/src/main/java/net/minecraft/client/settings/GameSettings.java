// Stand-in for Minecraft 1.8.9: the options, kept in <gameDir>/options.txt as "name:value" lines.
package net.minecraft.client.settings;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.logging.log4j.LogManager;

public class GameSettings {
    public KeyBinding field_74351_w = new KeyBinding("key.forward", 17, "key.categories.movement");
    public KeyBinding field_74370_x = new KeyBinding("key.left", 30, "key.categories.movement");
    public KeyBinding field_74368_y = new KeyBinding("key.back", 31, "key.categories.movement");
    public KeyBinding field_74366_z = new KeyBinding("key.right", 32, "key.categories.movement");
    public KeyBinding field_74314_A = new KeyBinding("key.jump", 57, "key.categories.movement");
    public KeyBinding field_74311_E = new KeyBinding("key.sneak", 42, "key.categories.movement");
    public KeyBinding field_151444_V = new KeyBinding("key.sprint", 29, "key.categories.movement");
    public KeyBinding field_74312_F = new KeyBinding("key.attack", -100, "key.categories.gameplay");
    public KeyBinding field_74313_G = new KeyBinding("key.use", -99, "key.categories.gameplay");
    public KeyBinding field_74310_D = new KeyBinding("key.chat", 20, "key.categories.multiplayer");
    public KeyBinding field_74321_H = new KeyBinding("key.playerlist", 15, "key.categories.multiplayer");
    public KeyBinding field_151447_Z = new KeyBinding("key.screenshot", 60, "key.categories.misc");
    public KeyBinding field_151457_aa = new KeyBinding("key.togglePerspective", 63, "key.categories.misc");
    public KeyBinding field_152395_am = new KeyBinding("key.fullscreen", 87, "key.categories.misc");
    /**
     * Minecraft's list also holds drop, inventory, hotbar slot, pick block and other keys, while
     * this stub has only these 14, so only they are read and saved.
     */
    public KeyBinding[] field_74324_K = {field_74312_F, field_74313_G, field_74351_w, field_74370_x, field_74368_y,
        field_74366_z, field_74314_A, field_74311_E, field_151444_V, field_74310_D, field_74321_H, field_151447_Z,
        field_151457_aa, field_152395_am};

    public int field_74350_i = 120;
    public boolean field_74353_u;
    public boolean field_74352_v = true;
    public float field_74333_Y;
    public float field_74334_X = 70.0F;
    public int field_74335_Z;
    public boolean field_82881_y = true;
    public int field_74320_O;
    public boolean field_74326_T;
    public boolean field_74330_P;
    public boolean field_74319_N;
    private final File optionsFile;

    public GameSettings(File gameDir) {
        this.optionsFile = new File(gameDir, "options.txt");
        func_74300_a();
    }

    /** Reads options.txt; unknown or broken lines are skipped. */
    public void func_74300_a() {
        if (!optionsFile.exists()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(optionsFile.toPath(), StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon);
                String value = line.substring(colon + 1);
                try {
                    if (name.equals("maxFps")) field_74350_i = Integer.parseInt(value);
                    if (name.equals("fullscreen")) field_74353_u = Boolean.parseBoolean(value);
                    if (name.equals("enableVsync")) field_74352_v = Boolean.parseBoolean(value);
                    if (name.equals("gamma")) field_74333_Y = Float.parseFloat(value);
                    // This stub keeps fov in degrees when reading and saving, while Minecraft
                    // stores (fov - 70) / 40, so the game's fov:0.0, meaning 70 degrees, loads
                    // here as 0.
                    if (name.equals("fov")) field_74334_X = Float.parseFloat(value);
                    if (name.equals("guiScale")) field_74335_Z = Integer.parseInt(value);
                    if (name.equals("pauseOnLostFocus")) field_82881_y = Boolean.parseBoolean(value);
                    for (KeyBinding binding : field_74324_K) {
                        if (name.equals("key_" + binding.func_151464_g())) binding.func_151462_b(Integer.parseInt(value));
                    }
                } catch (NumberFormatException e) {
                    LogManager.getLogger().warn("Skipping bad option: {}", line);
                }
            }
            KeyBinding.func_74508_b();
        } catch (IOException e) {
            LogManager.getLogger().error("Failed to load options", e);
        }
    }

    public void func_74303_b() {
        try (PrintWriter out = new PrintWriter(optionsFile, "UTF-8")) {
            out.println("maxFps:" + field_74350_i);
            out.println("fullscreen:" + field_74353_u);
            out.println("enableVsync:" + field_74352_v);
            out.println("gamma:" + field_74333_Y);
            out.println("fov:" + field_74334_X);
            out.println("guiScale:" + field_74335_Z);
            out.println("pauseOnLostFocus:" + field_82881_y);
            for (KeyBinding binding : field_74324_K) {
                out.println("key_" + binding.func_151464_g() + ":" + binding.func_151463_i());
            }
        } catch (IOException e) {
            LogManager.getLogger().error("Failed to save options", e);
        }
    }
}
