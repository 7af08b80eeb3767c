// Stand-in for Minecraft 1.8.9: the pause menu opened by Esc in a world.
package net.minecraft.client.gui;

public class GuiIngameMenu extends GuiScreen {
    @Override
    public void func_73866_w_() {
        int y = field_146295_m / 4 + 8;
        field_146292_n.add(new GuiButton(4, field_146294_l / 2 - 100, y + 24, 200, 20, "Back to Game"));
        field_146292_n.add(new GuiButton(0, field_146294_l / 2 - 100, y + 72, 200, 20, "Options..."));
        field_146292_n.add(new GuiButton(1, field_146294_l / 2 - 100, y + 96, 200, 20,
                field_146297_k.func_71356_B() ? "Save and Quit to Title" : "Disconnect"));
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        if (button.field_146127_k == 4) {
            field_146297_k.func_147108_a(null);
        } else if (button.field_146127_k == 0) {
            field_146297_k.func_147108_a(new GuiOptions(this, field_146297_k.field_71474_y));
        } else if (button.field_146127_k == 1) {
            // Leaving a server goes back to the multiplayer screen.
            boolean singleplayer = field_146297_k.func_71356_B();
            field_146297_k.field_71441_e.func_72882_A();
            field_146297_k.func_71403_a(null);
            // Unlike the game, a Realms session is not told apart here and also returns to the
            // multiplayer screen.
            field_146297_k.func_147108_a(singleplayer ? new GuiMainMenu() : new GuiMultiplayer(new GuiMainMenu()));
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146276_q_();
        func_73732_a(field_146289_q, "Game menu", field_146294_l / 2, 40, 0xFFFFFF);
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
}
