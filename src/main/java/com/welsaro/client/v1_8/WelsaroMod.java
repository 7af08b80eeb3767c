package com.welsaro.client.v1_8;

import com.welsaro.g.CosmeticLayer;
import com.welsaro.g.DiscoverButton;
import com.welsaro.g.ForgeEvents;
import com.welsaro.g.MinecraftPlatform;
import com.welsaro.g.OptiFineZoom;
import com.welsaro.g.SelfTest;
import com.welsaro.g.Welsaro;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;

import org.lwjgl.opengl.Display;

/** Forge entry point. */
@Mod(modid = WelsaroMod.MOD_ID, name = "Welsaro Client", useMetadata = true)
public class WelsaroMod {

    public static final String MOD_ID = "welsaro";

    @Mod.EventHandler
    public void onInit(FMLInitializationEvent event) {
        MinecraftPlatform platform = new MinecraftPlatform();
        Welsaro.INSTANCE.init(platform);
        // The platform is handed to Welsaro before key registration finishes, and Welsaro starts only after
        // that, so the registration is complete before start runs.
        platform.finishKeyRegistration();
        Welsaro.INSTANCE.start();
        DiscoverButton.register();
        ForgeEvents.register();
        CosmeticLayer.register();
        OptiFineZoom.apply();
        // replace the window title
        Display.setTitle(Welsaro.INSTANCE.getWindowTitle());
        // This runs last, after every hook is registered and the title is set.
        SelfTest.startIfEnabled();
    }
}
