// Stand-in for Minecraft 1.8.9: the title screen.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.realms.RealmsBridge;

public class GuiMainMenu extends GuiScreen {
    @Override
    public void func_73866_w_() {
        int x = field_146294_l / 2 - 100;
        int y = field_146295_m / 4 + 48;
        field_146292_n.add(new GuiButton(1, x, y, 200, 20, "Singleplayer"));
        field_146292_n.add(new GuiButton(2, x, y + 24, 200, 20, "Multiplayer"));
        field_146292_n.add(new GuiButton(14, x, y + 48, 200, 20, "Minecraft Realms"));
        field_146292_n.add(new GuiButton(0, x, y + 84, 98, 20, "Options..."));
        field_146292_n.add(new GuiButton(4, x + 102, y + 84, 98, 20, "Quit Game"));
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        switch (button.field_146127_k) {
            case 0:
                field_146297_k.func_147108_a(new GuiOptions(this, field_146297_k.field_71474_y));
                break;
            case 1:
                field_146297_k.func_147108_a(new GuiSelectWorld(this));
                break;
            case 2:
                field_146297_k.func_147108_a(new GuiMultiplayer(this));
                break;
            case 14:
                new RealmsBridge().switchToRealms(this);
                break;
            case 4:
                field_146297_k.func_71400_g();
                break;
            default:
                break;
        }
    }

    /** The title screen stays open on Esc. */
    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // The game draws a rotating panorama, the logo image and a splash text here; this stub
        // draws a gradient and the word Minecraft at four times the font size.
        func_73733_a(0, 0, field_146294_l, field_146295_m, 0xFF1E2A44, 0xFF0A0E18);
        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b(field_146294_l / 2.0F, 30.0F, 0.0F);
        GlStateManager.func_179152_a(4.0F, 4.0F, 1.0F);
        func_73732_a(field_146289_q, "Minecraft", 0, 0, 0xFFFFFF);
        GlStateManager.func_179121_F();
        field_146289_q.func_175063_a("Minecraft 1.8.9", 2, field_146295_m - 10, -1);
        String copyright = "Copyright Mojang AB. Do not distribute!";
        field_146289_q.func_175063_a(copyright, field_146294_l - field_146289_q.func_78256_a(copyright) - 2, field_146295_m - 10, -1);
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
}
