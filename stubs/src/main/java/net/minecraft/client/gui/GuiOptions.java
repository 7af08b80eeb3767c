// Stand-in for Minecraft 1.8.9: the options screen.
package net.minecraft.client.gui;

import net.minecraft.client.settings.GameSettings;

public class GuiOptions extends GuiScreen {
    private final GuiScreen parent;
    private final GameSettings settings;

    public GuiOptions(GuiScreen parent, GameSettings settings) {
        this.parent = parent;
        this.settings = settings;
    }

    @Override
    public void func_73866_w_() {
        field_146292_n.add(new GuiButton(1, field_146294_l / 2 - 155, field_146295_m / 6 + 48, 150, 20, fovLabel()));
        field_146292_n.add(new GuiButton(101, field_146294_l / 2 - 155, field_146295_m / 6 + 72, 150, 20, "Video Settings..."));
        field_146292_n.add(new GuiButton(106, field_146294_l / 2 + 5, field_146295_m / 6 + 72, 150, 20, "Music & Sounds..."));
        field_146292_n.add(new GuiButton(200, field_146294_l / 2 - 100, field_146295_m / 6 + 168, 200, 20, "Done"));
    }

    private String fovLabel() {
        // The game shows "Normal" at 70 and "Quake Pro" at 110; this stub always shows the number.
        return "FOV: " + (int) settings.field_74334_X;
    }

    /** FOV steps by 10 from 30 to 110. */
    @Override
    protected void func_146284_a(GuiButton button) {
        if (button.field_146127_k == 1) {
            // The game sets FOV with a slider; here each click adds 10, so 70 gives 80 and 110
            // gives 30.
            settings.field_74334_X = settings.field_74334_X >= 110.0F ? 30.0F : settings.field_74334_X + 10.0F;
            button.field_146126_j = fovLabel();
        } else if (button.field_146127_k == 101) {
            settings.func_74303_b();
            field_146297_k.func_147108_a(new GuiVideoSettings(this, settings));
        } else if (button.field_146127_k == 106) {
            settings.func_74303_b();
            field_146297_k.func_147108_a(new GuiScreenOptionsSounds(this, settings));
        } else if (button.field_146127_k == 200) {
            settings.func_74303_b();
            field_146297_k.func_147108_a(parent);
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146276_q_();
        func_73732_a(field_146289_q, "Options", field_146294_l / 2, 15, 0xFFFFFF);
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
}
