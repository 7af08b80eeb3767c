// Stand-in for Minecraft 1.8.9: the chat input line (T opens it, Enter sends).
package net.minecraft.client.gui;

import org.lwjgl.input.Keyboard;

public class GuiChat extends GuiScreen {
    private String text = "";

    @Override
    public void func_73866_w_() {
        Keyboard.enableRepeatEvents(true);
    }

    @Override
    public void func_146281_b() {
        Keyboard.enableRepeatEvents(false);
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        if (keyCode == Keyboard.KEY_ESCAPE) {
            field_146297_k.func_147108_a(null);
        } else if (keyCode == Keyboard.KEY_RETURN) {
            if (!text.trim().isEmpty()) {
                // Unlike the game's chat screen, the sent line is not added to the history of sent
                // messages, and there is no tab completion or cursor movement.
                field_146297_k.field_71439_g.func_71165_d(text.trim());
            }
            field_146297_k.func_147108_a(null);
        } else if (keyCode == Keyboard.KEY_BACK && !text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
        } else if (typedChar >= ' ' && typedChar != 127 && text.length() < 100) {
            text += typedChar;
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_73734_a(2, field_146295_m - 14, field_146294_l - 2, field_146295_m - 2, Integer.MIN_VALUE);
        field_146289_q.func_175063_a(text + "_", 4, field_146295_m - 12, 0xE0E0E0);
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }
}
