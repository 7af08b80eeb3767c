// Stand-in for Minecraft 1.8.9: the sound settings. The stand-in plays no sound, so there is
// nothing to set.
package net.minecraft.client.gui;

import net.minecraft.client.settings.GameSettings;

public class GuiScreenOptionsSounds extends GuiScreen {
    private final GuiScreen parent;

    public GuiScreenOptionsSounds(GuiScreen parent, GameSettings settings) {
        this.parent = parent;
    }

    @Override
    public void func_73866_w_() {
        // Only Done: the game also lists a volume slider for each sound category.
        field_146292_n.add(new GuiButton(200, field_146294_l / 2 - 100, field_146295_m / 6 + 168, 200, 20, "Done"));
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        field_146297_k.func_147108_a(parent);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146276_q_();
        func_73732_a(field_146289_q, "Music & Sound Options", field_146294_l / 2, 15, 0xFFFFFF);
        func_73732_a(field_146289_q, "No sound in this game", field_146294_l / 2, field_146295_m / 6 + 48, 0xA0A0A0);
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
}
