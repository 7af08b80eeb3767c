package com.welsaro.client.v1_8;

import com.welsaro.g.d;
import com.welsaro.g.hx;
import com.welsaro.g.hz;
import com.welsaro.g.ib;
import com.welsaro.g.ic;
import com.welsaro.g.ie;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;

import org.lwjgl.opengl.Display;

/** Forge entry point. */
@Mod(modid = WelsaroMod.MOD_ID, name = "Welsaro Client", useMetadata = true)
public class WelsaroMod {

    public static final String MOD_ID = "welsaro";

    @Mod.EventHandler
    public void onInit(FMLInitializationEvent event) {
        hz platform = new hz();
        d.INSTANCE.init(platform);
        // The platform is handed to d before key registration finishes, and d starts only after
        // that, so the registration is complete before start runs.
        platform.finishKeyRegistration();
        d.INSTANCE.start();
        ie.register();
        hx.register();
        ib.apply();
        // replace the window title
        Display.setTitle(d.INSTANCE.getWindowTitle());
        // This runs last, after every hook is registered and the title is set.
        ic.startIfEnabled();
    }
}
