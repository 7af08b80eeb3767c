// Stand-in for Minecraft 1.8.9: chat formatting codes.
package net.minecraft.util;

public enum EnumChatFormatting {
    RED('c');

    private final char code;

    EnumChatFormatting(char code) {
        this.code = code;
    }

    /** Removes every "§x" formatting code; null stays null. */
    public static String func_110646_a(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
