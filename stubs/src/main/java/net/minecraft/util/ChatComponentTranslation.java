// Stand-in for Minecraft 1.8.9: a chat text given by a translation key and its arguments.
package net.minecraft.util;

import net.minecraft.client.resources.I18n;

public class ChatComponentTranslation extends ChatComponentStyle {
    private final String key;
    private final Object[] args;

    public ChatComponentTranslation(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    public String func_150268_i() {
        return key;
    }

    public Object[] func_150271_j() {
        return args;
    }

    @Override
    protected String ownText() {
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // Component arguments lose their style here, unlike the game.
            plain[i] = args[i] instanceof IChatComponent ? ((IChatComponent) args[i]).func_150260_c() : args[i];
        }
        return I18n.func_135052_a(key, plain);
    }
}
