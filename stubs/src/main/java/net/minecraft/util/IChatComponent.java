// Stand-in for Minecraft 1.8.9: a chat message component.
package net.minecraft.util;

public interface IChatComponent {
    /** The text of this component and its siblings, with formatting codes. */
    String func_150260_c();

    ChatStyle func_150256_b();

    IChatComponent func_150257_a(IChatComponent sibling);
}
