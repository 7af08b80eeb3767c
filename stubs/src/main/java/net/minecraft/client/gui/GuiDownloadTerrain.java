// Stand-in for Minecraft 1.8.9: shown while a world loads; closes once the player is in it.
package net.minecraft.client.gui;

public class GuiDownloadTerrain extends GuiScreen {
    @Override
    public void func_73876_c() {
        // The game's position packet closes it instead.
        if (field_146297_k.field_71439_g != null) {
            field_146297_k.func_147108_a(null);
        }
    }

    /** Esc cannot leave the loading screen. */
    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146276_q_();
        func_73732_a(field_146289_q, "Downloading terrain", field_146294_l / 2, field_146295_m / 2 - 50, 0xFFFFFF);
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }
}
