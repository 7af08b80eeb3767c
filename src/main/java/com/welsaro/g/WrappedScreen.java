/*
 * Adapts a WelsaroScreen to GuiScreen: each overridden callback forwards to the matching screen
 * method (setup, render, mouse, key, character, tick, close, pause). It also holds the screen to
 * return to for callers, turns keyboard repeat events on while open and off on close, and times
 * each render under the SCREEN section. Wheel events are turned into GUI coordinates with a scroll
 * amount of only plus or minus one.
 */
package com.welsaro.g;

import java.io.IOException;

import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/** Bridges a Welsaro screen to Minecraft's GUI tree. */
public final class WrappedScreen extends GuiScreen {
    private final WelsaroScreen screen;
    private final GuiScreen returnTo;

    public WrappedScreen(WelsaroScreen screen, GuiScreen returnTo) {
        this.screen = screen;
        this.returnTo = returnTo;
    }

    public WelsaroScreen getScreen() { return screen; }
    public GuiScreen getReturnTo() { return returnTo; }

    @Override
    public void func_73866_w_() {
        Keyboard.enableRepeatEvents(true);
        screen.setup(field_146294_l, field_146295_m);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        long start = Timings.start();
        DrawBatch.beginPass();
        try {
            screen.render(mouseX, mouseY, partialTicks);
        } finally {
            DrawBatch.endPass();
        }
        Timings.end(Timings.Section.SCREEN, start);
    }

    @Override
    public void func_73864_a(int mouseX, int mouseY, int button) {
        screen.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void func_146286_b(int mouseX, int mouseY, int button) {
        screen.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void func_146274_d() throws IOException {
        // The super call keeps the base class's handling of this same mouse event. The wheel delta
        // is read afterwards from the current LWJGL event.
        super.func_146274_d();
        int scroll = Mouse.getEventDWheel();
        if (scroll != 0) {
            // Convert raw display coordinates into scaled GUI coordinates (y flipped).
            int x = Mouse.getEventX() * field_146294_l / field_146297_k.field_71443_c;
            // Example: with field_146294_l 427 and field_71443_c 854, a raw x of 400 becomes 200.
            // With field_146295_m 240 and field_71440_d 480, a raw y of 0 (LWJGL's bottom edge)
            // becomes 239.
            int y = field_146295_m - Mouse.getEventY() * field_146295_m / field_146297_k.field_71440_d - 1;
            // signum passes only the direction, so a delta of 120 or 360 both arrive as 1.
            screen.mouseScrolled(x, y, Integer.signum(scroll));
        }
    }

    @Override
    public void func_73869_a(char typedChar, int keyCode) {
        int key = KeyCodes.fromLwjgl2(keyCode);
        // Keys with no mapping (-1) are not forwarded, but their character can still be typed
        // below.
        if (key != -1) screen.keyPressed(key);
        // Control characters below 32 and DEL are dropped. The character is also skipped if
        // keyPressed already replaced this wrapper as field_71462_r.
        if (typedChar >= 32 && typedChar != 127 && field_146297_k.field_71462_r == this) {
            screen.charTyped(typedChar);
        }
    }

    @Override
    public void func_73876_c() {
        screen.tick();
    }

    @Override
    public void func_146281_b() {
        Keyboard.enableRepeatEvents(false);
        screen.onClose();
    }

    @Override
    public boolean func_73868_f() {
        return screen.pausesGame();
    }
}
