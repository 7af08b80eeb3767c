/*
 * Checks whether OptiFine's zoom key has the same key code as this mod's Zoom key, and unbinds
 * OptiFine's key when it does. A marker file in the mod directory makes later launches return
 * early after one successful pass, so a user who binds OptiFine's key again keeps that binding.
 * The binding is read by reflection, and a missing field is logged as nothing to do.
 */
package com.welsaro.g;

import java.io.File;

import net.minecraft.client.Minecraft;

/** When OptiFine is installed, unbinds OptiFine's zoom key once if it clashes with our Zoom key. */
public final class OptiFineZoom {

    private OptiFineZoom() {
    }

    public static boolean isInstalled() {
        try {
            return net.minecraftforge.fml.client.FMLClientHandler.instance().hasOptifine();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void apply() {
        if (!isInstalled()) return;
        Welsaro.LOGGER.info("OptiFine detected");

        File marker = new File(Welsaro.INSTANCE.getDirectory(), "optifine-zoom-unbound");
        if (marker.exists()) {
            return;
        }

        try {
            net.minecraft.client.settings.GameSettings settings = Minecraft.func_71410_x().field_71474_y;

            java.lang.reflect.Field zoomField = net.minecraft.client.settings.GameSettings.class.getField("ofKeyBindZoom");
            net.minecraft.client.settings.KeyBinding of = (net.minecraft.client.settings.KeyBinding) zoomField.get(settings);
            int ours = KeyCodes.toLwjgl2(Welsaro.INSTANCE.getKeys().getZoom().key());
            // The ours > 0 test skips the comparison when the Zoom key has no positive LWJGL 2
            // code.
            if (of != null && ours > 0 && of.func_151463_i() == ours) {
                of.func_151462_b(0);
                net.minecraft.client.settings.KeyBinding.func_74508_b();
                settings.func_74303_b();
                Welsaro.LOGGER.info("Unbound OptiFine's zoom key (Welsaro's Zoom mod uses the same key)");
            }

            // This runs whether or not the keys matched; a caught exception skips it, so the check
            // repeats on the next launch.
            marker.getParentFile().mkdirs();
            marker.createNewFile();
        } catch (NoSuchFieldException e) {
            Welsaro.LOGGER.info("OptiFine has no zoom key binding here; nothing to do");
        } catch (Exception e) {
            Welsaro.LOGGER.warn("Could not adjust OptiFine's zoom key", e);
        }
    }
}
