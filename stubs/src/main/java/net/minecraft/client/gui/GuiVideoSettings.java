// Stand-in for Minecraft 1.8.9: the video settings the stand-in uses (GUI scale, frame limit,
// vsync, fullscreen, brightness).
package net.minecraft.client.gui;

import net.minecraft.client.settings.GameSettings;

import org.lwjgl.opengl.Display;

public class GuiVideoSettings extends GuiScreen {
    private static final String[] GUI_SCALES = {"Auto", "Small", "Normal", "Large"};
    private final GuiScreen parent;
    private final GameSettings settings;

    public GuiVideoSettings(GuiScreen parent, GameSettings settings) {
        this.parent = parent;
        this.settings = settings;
    }

    @Override
    public void func_73866_w_() {
        // The game's screen holds many more options, in a scrolling list.
        String[] labels = {"GUI Scale: " + GUI_SCALES[settings.field_74335_Z % 4],
            "Max Framerate: " + (settings.field_74350_i >= 260 ? "Unlimited" : settings.field_74350_i + " fps"),
            "Use VSync: " + (settings.field_74352_v ? "ON" : "OFF"),
            "Fullscreen: " + (settings.field_74353_u ? "ON" : "OFF"),
            "Brightness: " + (int) (settings.field_74333_Y * 100.0F) + "%"};
        for (int i = 0; i < labels.length; i++) {
            field_146292_n.add(new GuiButton(i, field_146294_l / 2 - 155 + i % 2 * 160, field_146295_m / 6 + 24 * (i / 2), 150, 20, labels[i]));
        }
        field_146292_n.add(new GuiButton(200, field_146294_l / 2 - 100, field_146295_m / 6 + 168, 200, 20, "Done"));
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        switch (button.field_146127_k) {
            case 0:
                settings.field_74335_Z = (settings.field_74335_Z + 1) % 4;
                break;
            case 1:
                // Doubles up to 260 (Unlimited), then goes back to 30; the game uses a slider in
                // steps of 10.
                settings.field_74350_i = settings.field_74350_i >= 260 ? 30 : settings.field_74350_i * 2 >= 260 ? 260 : settings.field_74350_i * 2;
                break;
            case 2:
                settings.field_74352_v = !settings.field_74352_v;
                Display.setVSyncEnabled(settings.field_74352_v);
                break;
            case 3:
                field_146297_k.func_71352_k();
                break;
            case 4:
                // Three steps, 0, 0.5 and 1, where the game has a slider.
                settings.field_74333_Y = settings.field_74333_Y >= 1.0F ? 0.0F : settings.field_74333_Y + 0.5F;
                break;
            default:
                settings.func_74303_b();
                field_146297_k.func_147108_a(parent);
                return;
        }
        // Laid out again, so the labels (and a new GUI scale) show at once.
        ScaledResolution resolution = new ScaledResolution(field_146297_k);
        func_146280_a(field_146297_k, resolution.func_78326_a(), resolution.func_78328_b());
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146276_q_();
        func_73732_a(field_146289_q, "Video Settings", field_146294_l / 2, 5, 0xFFFFFF);
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
}
