// Stand-in for Minecraft 1.8.9: translation. The stand-in has no language files, so a key
// translates to itself, as in the game when a key is missing.
package net.minecraft.client.resources;

public class I18n {
    public static String func_135052_a(String key, Object... args) {
        return key;
    }
}
