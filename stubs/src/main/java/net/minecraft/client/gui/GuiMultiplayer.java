// Stand-in for Minecraft 1.8.9: the multiplayer screen, reduced to a direct connect by address.
package net.minecraft.client.gui;

import net.minecraft.client.multiplayer.GuiConnecting;
import net.minecraft.client.multiplayer.ServerData;

import org.lwjgl.input.Keyboard;

public class GuiMultiplayer extends GuiScreen {
    private final GuiScreen parent;
    private String address = "";

    public GuiMultiplayer(GuiScreen parent) {
        this.parent = parent;
    }

    @Override
    public void func_73866_w_() {
        Keyboard.enableRepeatEvents(true);
        field_146292_n.add(new GuiButton(1, field_146294_l / 2 - 154, field_146295_m - 52, 150, 20, "Join Server"));
        field_146292_n.add(new GuiButton(0, field_146294_l / 2 + 4, field_146295_m - 52, 150, 20, "Cancel"));
    }

    @Override
    public void func_146281_b() {
        Keyboard.enableRepeatEvents(false);
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        if (button.field_146127_k == 0) {
            field_146297_k.func_147108_a(parent);
        } else if (!address.trim().isEmpty()) {
            field_146297_k.func_147108_a(new GuiConnecting(this, field_146297_k, new ServerData("Minecraft Server", address.trim(), false)));
        }
    }

    /** Typing edits the address; Enter joins, Esc goes back. */
    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        if (keyCode == Keyboard.KEY_ESCAPE) {
            field_146297_k.func_147108_a(parent);
        } else if (keyCode == Keyboard.KEY_RETURN) {
            func_146284_a(field_146292_n.get(0));
        } else if (keyCode == Keyboard.KEY_BACK && !address.isEmpty()) {
            address = address.substring(0, address.length() - 1);
        } else if (typedChar >= ' ' && typedChar != 127 && address.length() < 128) {
            // Only typing at the end and Backspace edit the address; unlike the game's text field,
            // there is no cursor, selection or paste.
            address += typedChar;
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146276_q_();
        func_73732_a(field_146289_q, "Play Multiplayer", field_146294_l / 2, 20, 0xFFFFFF);
        field_146289_q.func_175063_a("Server Address", field_146294_l / 2 - 100, 80, 0xA0A0A0);
        func_73734_a(field_146294_l / 2 - 101, 91, field_146294_l / 2 + 101, 111, 0xFFA0A0A0);
        func_73734_a(field_146294_l / 2 - 100, 92, field_146294_l / 2 + 100, 110, 0xFF000000);
        field_146289_q.func_175063_a(address + "_", field_146294_l / 2 - 96, 98, 0xE0E0E0);
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
}
