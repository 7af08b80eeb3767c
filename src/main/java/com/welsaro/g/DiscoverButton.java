/*
 * Adds one extra button to the multiplayer screen and handles its press through two Forge event
 * handlers, which only receive events once register() has put an instance on the event bus. The
 * init handler appends a button with a fixed id. The pre-action handler matches that id, opens the
 * discover screen and cancels the event.
 */
package com.welsaro.g;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiMultiplayer;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/** Adds a Welsaro "Discover" button to the multiplayer screen. */
public final class DiscoverButton {

    public static boolean drawingSliderKnob;

    private static final int DISCOVER_BUTTON_ID = 2017;

    private DiscoverButton() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new DiscoverButton());
    }

    @SubscribeEvent
    public void onInitGui(GuiScreenEvent.InitGuiEvent.Post event) {
        if (event.gui instanceof GuiMultiplayer) {
            // Top-right corner of the screen.
            event.buttonList.add(new GuiButton(DISCOVER_BUTTON_ID, event.gui.field_146294_l - 86, 6, 80, 20, "Discover"));
        }
    }

    @SubscribeEvent
    public void onAction(GuiScreenEvent.ActionPerformedEvent.Pre event) {
        if (event.gui instanceof GuiMultiplayer && event.button.field_146127_k == DISCOVER_BUTTON_ID) {
            Welsaro.platform().openScreen(new DiscoverScreen());
            // Cancelling the Pre event keeps the multiplayer screen's own action handling from
            // also processing this button.
            event.setCanceled(true);
        }
    }
}
