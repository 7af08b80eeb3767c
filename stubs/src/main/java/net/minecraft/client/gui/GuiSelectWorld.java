// Stand-in for Minecraft 1.8.9: the singleplayer world list (the folders under <gameDir>/saves).
package net.minecraft.client.gui;

import java.io.File;
import java.util.Arrays;
import java.util.Random;

import net.minecraft.world.WorldSettings;
import net.minecraft.world.WorldType;

public class GuiSelectWorld extends GuiScreen {
    private final GuiScreen parent;
    private String[] worlds = new String[0];

    public GuiSelectWorld(GuiScreen parent) {
        this.parent = parent;
    }

    @Override
    public void func_73866_w_() {
        String[] found = new File(field_146297_k.field_71412_D, "saves").list();
        worlds = found == null ? new String[0] : found;
        Arrays.sort(worlds);
        // At most six saves get a button; the game shows every save in a scrolling list.
        for (int i = 0; i < worlds.length && i < 6; i++) {
            field_146292_n.add(new GuiButton(10 + i, field_146294_l / 2 - 100, 40 + i * 24, 200, 20, worlds[i]));
        }
        field_146292_n.add(new GuiButton(3, field_146294_l / 2 - 154, field_146295_m - 28, 150, 20, "Create New World"));
        field_146292_n.add(new GuiButton(0, field_146294_l / 2 + 4, field_146295_m - 28, 150, 20, "Cancel"));
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        if (button.field_146127_k == 0) {
            field_146297_k.func_147108_a(parent);
            return;
        }
        // Create New World starts a world at once; the game opens its world creation screen.
        String folder = button.field_146127_k == 3 ? newFolder() : worlds[button.field_146127_k - 10];
        field_146297_k.func_71371_a(folder, folder, new WorldSettings(new Random().nextLong(),
                WorldSettings.GameType.SURVIVAL, true, false, WorldType.field_77137_b));
    }

    /** "New World", or "New World-" and so on when taken. */
    private String newFolder() {
        String folder = "New World";
        while (Arrays.asList(worlds).contains(folder)) {
            folder += "-";
        }
        return folder;
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146276_q_();
        func_73732_a(field_146289_q, "Select World", field_146294_l / 2, 20, 0xFFFFFF);
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
}
