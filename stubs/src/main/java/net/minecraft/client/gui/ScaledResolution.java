// Stand-in for Minecraft 1.8.9: the GUI size: the window divided by the largest GUI scale that
// leaves at least 320x240 (capped by the guiScale option, 0 = auto).
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class ScaledResolution {
    private final int scaledWidth;
    private final int scaledHeight;
    private final int scaleFactor;

    public ScaledResolution(Minecraft mc) {
        int factor = 1;
        int limit = mc.field_71474_y.field_74335_Z == 0 ? 1000 : mc.field_71474_y.field_74335_Z;
        while (factor < limit && mc.field_71443_c / (factor + 1) >= 320 && mc.field_71440_d / (factor + 1) >= 240) {
            factor++;
        }
        if (mc.func_152349_b() && factor % 2 != 0 && factor != 1) {
            factor--;
        }
        this.scaleFactor = factor;
        this.scaledWidth = (int) Math.ceil(mc.field_71443_c / (double) factor);
        this.scaledHeight = (int) Math.ceil(mc.field_71440_d / (double) factor);
    }

    public int func_78326_a() {
        return scaledWidth;
    }

    public int func_78328_b() {
        return scaledHeight;
    }

    public int func_78325_e() {
        return scaleFactor;
    }
}
