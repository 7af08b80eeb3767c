// Stand-in for Minecraft 1.8.9: shared sibling list and style of chat components.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

public abstract class ChatComponentStyle implements IChatComponent {
    private final List<IChatComponent> siblings = new ArrayList<IChatComponent>();
    private final ChatStyle style = new ChatStyle();

    /** The text of this component alone. */
    protected abstract String ownText();

    @Override
    public String func_150260_c() {
        StringBuilder text = new StringBuilder(ownText());
        for (IChatComponent sibling : siblings) {
            text.append(sibling.func_150260_c());
        }
        return text.toString();
    }

    @Override
    public ChatStyle func_150256_b() {
        return style;
    }

    @Override
    public IChatComponent func_150257_a(IChatComponent sibling) {
        // The sibling does not take this style as its parent style, unlike the game.
        siblings.add(sibling);
        return this;
    }
}
