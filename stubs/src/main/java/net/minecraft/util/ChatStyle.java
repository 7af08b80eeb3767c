// Stand-in for Minecraft 1.8.9: the style of a chat component (its click action).
package net.minecraft.util;

import net.minecraft.event.ClickEvent;

public class ChatStyle {
    private ClickEvent clickEvent;

    public ClickEvent func_150235_h() {
        return clickEvent;
    }

    public ChatStyle func_150241_a(ClickEvent event) {
        this.clickEvent = event;
        return this;
    }
}
