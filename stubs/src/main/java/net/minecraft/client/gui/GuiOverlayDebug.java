// Stand-in for Minecraft 1.8.9: the debug screen (F3); of its lines only the first, the game's
// version and the client brand.
package net.minecraft.client.gui;

import net.minecraft.client.ClientBrandRetriever;
import net.minecraft.client.Minecraft;

public class GuiOverlayDebug extends Gui {
    private final Minecraft mc;

    public GuiOverlayDebug(Minecraft mc) {
        this.mc = mc;
    }

    public void func_175237_a(ScaledResolution resolution) {
        String line = "Minecraft 1.8.9 (1.8.9/" + ClientBrandRetriever.getClientModName() + ")";
        func_73734_a(1, 1, 3 + mc.field_71466_p.func_78256_a(line), 10, 0x90505050);
        mc.field_71466_p.func_78276_b(line, 2, 2, 0xE0E0E0);
    }
}
