// Stand-in for Minecraft 1.8.9: opens Realms. Realms is an online service the stand-in has no
// module for, so this logs and stays on the current screen, as the game does without it.
package net.minecraft.realms;

import net.minecraft.client.gui.GuiScreen;

import org.apache.logging.log4j.LogManager;

public class RealmsBridge {
    public void switchToRealms(GuiScreen parent) {
        LogManager.getLogger().error("Realms module missing");
    }
}
