// Stand-in for Minecraft 1.8.9: a literal chat text.
package net.minecraft.util;

public class ChatComponentText extends ChatComponentStyle {
    private final String text;

    public ChatComponentText(String text) {
        this.text = text;
    }

    @Override
    protected String ownText() {
        return text;
    }
}
