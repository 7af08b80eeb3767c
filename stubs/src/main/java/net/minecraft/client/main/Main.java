// Stand-in for Minecraft 1.8.9: the game's entry point (the launch target), reading the options
// --gameDir, --username, --uuid, --accessToken, --width, --height and --fullscreen.
package net.minecraft.client.main;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.Session;

public class Main {
    public static void main(String[] args) {
        Map<String, String> options = new HashMap<String, String>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("--")) {
                boolean hasValue = i + 1 < args.length && !args[i + 1].startsWith("--");
                options.put(args[i].substring(2), hasValue ? args[++i] : "true");
            }
        }
        File gameDir = new File(value(options, "gameDir", "."));
        gameDir.mkdirs();
        String name = value(options, "username", "Player" + System.currentTimeMillis() % 1000L);
        // Offline players get the UUID the game derives from the name, and a token of their own made
        // from it, so that the services stand-in tells two such players apart.
        String uuid = value(options, "uuid", EntityPlayer.func_175147_b(name).toString().replace("-", ""));
        // Minecraft requires --accessToken; here it defaults to a token derived from the name.
        String token = UUID.nameUUIDFromBytes(("AccessToken:" + name).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        Session session = new Session(name, uuid, value(options, "accessToken", token), "legacy");
        new Minecraft(gameDir, session, Integer.parseInt(value(options, "width", "854")),
                Integer.parseInt(value(options, "height", "480")), options.containsKey("fullscreen")).run();
    }

    private static String value(Map<String, String> options, String name, String fallback) {
        String value = options.get(name);
        return value == null ? fallback : value;
    }
}
