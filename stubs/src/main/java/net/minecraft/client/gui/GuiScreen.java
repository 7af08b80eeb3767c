// Stand-in for Minecraft 1.8.9: a full-window GUI screen with buttons, fed the input events.
package net.minecraft.client.gui;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class GuiScreen extends Gui {
    protected Minecraft field_146297_k;
    public int field_146294_l;
    public int field_146295_m;
    protected List<GuiButton> field_146292_n = new ArrayList<GuiButton>();
    protected FontRenderer field_146289_q;

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        for (GuiButton button : field_146292_n) {
            button.func_146112_a(field_146297_k, mouseX, mouseY);
        }
    }

    /** Esc closes the screen. */
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        if (keyCode == Keyboard.KEY_ESCAPE) {
            field_146297_k.func_147108_a(null);
        }
    }

    public static String func_146277_j() {
        try {
            return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Unlike the game, which skips an empty text, this stub copies an empty text too.
     */
    public static void func_146275_d(String text) {
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
        } catch (Exception ignored) {
            // No clipboard (for example no display): nothing is copied, as in the game.
        }
    }

    /** A left click presses the button under the mouse, unless a Forge handler cancels it. */
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        if (mouseButton != 0) {
            return;
        }
        for (GuiButton button : new ArrayList<GuiButton>(field_146292_n)) {
            if (button.func_146116_c(field_146297_k, mouseX, mouseY)) {
                GuiScreenEvent.ActionPerformedEvent.Pre event =
                        new GuiScreenEvent.ActionPerformedEvent.Pre(this, button, field_146292_n);
                if (MinecraftForge.EVENT_BUS.post(event)) {
                    break;
                }
                event.button.func_146113_a(field_146297_k.func_147118_V());
                // Unlike Forge's game, no ActionPerformedEvent.Post is posted after the button's
                // action.
                func_146284_a(event.button);
            }
        }
    }

    /** Plain buttons do nothing when the mouse is released. */
    protected void func_146286_b(int mouseX, int mouseY, int state) {
    }

    protected void func_146284_a(GuiButton button) throws IOException {
    }

    /** Sets the size and lays the screen out again; Forge handlers may then add buttons. */
    public void func_146280_a(Minecraft mc, int width, int height) {
        this.field_146297_k = mc;
        this.field_146289_q = mc.field_71466_p;
        this.field_146294_l = width;
        this.field_146295_m = height;
        // Unlike Forge's game, no cancellable InitGuiEvent.Pre is posted before the buttons are
        // cleared.
        field_146292_n.clear();
        func_73866_w_();
        MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.InitGuiEvent.Post(this, field_146292_n));
    }

    public void func_73866_w_() {
    }

    public void func_146269_k() throws IOException {
        while (Mouse.next()) {
            func_146274_d();
        }
        while (Keyboard.next()) {
            func_146282_l();
        }
    }

    /** One mouse event, in GUI coordinates (y down). */
    public void func_146274_d() throws IOException {
        int x = Mouse.getEventX() * field_146294_l / field_146297_k.field_71443_c;
        int y = field_146295_m - Mouse.getEventY() * field_146295_m / field_146297_k.field_71440_d - 1;
        int button = Mouse.getEventButton();
        // Unlike the game, a held button sends no drag events (mouseClickMove).
        if (Mouse.getEventButtonState()) {
            func_73864_a(x, y, button);
        } else if (button != -1) {
            func_146286_b(x, y, button);
        }
    }

    public void func_146282_l() throws IOException {
        char c = Keyboard.getEventCharacter();
        if (Keyboard.getEventKey() == 0 && c >= ' ' || Keyboard.getEventKeyState()) {
            func_73869_a(c, Keyboard.getEventKey());
        }
        field_146297_k.func_152348_aa();
    }

    public void func_73876_c() {
    }

    public void func_146281_b() {
    }

    /** The dark see-through backdrop of screens. */
    public void func_146276_q_() {
        // Unlike the game, this gradient is drawn even when no world is loaded, where the game
        // shows its dirt background.
        func_73733_a(0, 0, field_146294_l, field_146295_m, 0xC0101010, 0xD0101010);
    }

    public boolean func_73868_f() {
        return true;
    }
}
