package com.welsaro.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lwjgl.opengl.Display;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/** The start: the stand-in game loads the mod through LaunchWrapper and the real Mixin. */
@RunWith(InGame.class)
public class StartTest {

    /** Counts the client's tick events. */
    public static final class Ticks {
        int count;

        @ao
        public void onTick(ar event) {
            count++;
        }
    }

    @Test
    public void clientStartsInTheGameWithEveryMixinApplied() throws Exception {
        assertTrue(d.platform() instanceof MinecraftPlatform);
        assertEquals("Welsaro Client " + a.VERSION + " (1.8.9)", InGame.call(Display::getTitle));
        assertTrue(new File(InGame.DIR, "game/welsaro/config.json").isFile());

        // runTick posts the client's tick event through MixinMinecraft.
        Ticks ticks = new Ticks();
        d.INSTANCE.getEventBus().register(ticks);
        InGame.waitFor(() -> ticks.count >= 5, 10);
        d.INSTANCE.getEventBus().unregister(ticks);

        String[] targets = {"client.entity.AbstractClientPlayer", "entity.EntityLivingBase",
            "client.entity.EntityPlayerSP", "client.renderer.EntityRenderer", "client.gui.Gui",
            "client.gui.GuiButton", "client.gui.GuiIngame", "client.gui.GuiNewChat",
            "client.gui.GuiPlayerTabOverlay", "server.integrated.IntegratedServer", "client.settings.KeyBinding",
            "client.Minecraft", "client.model.ModelBiped", "client.renderer.entity.Render",
            "client.renderer.entity.RenderManager", "client.renderer.entity.RendererLivingEntity",
            "client.renderer.tileentity.TileEntityRendererDispatcher", "world.World"};
        for (String target : targets) {
            Class<?> type = Class.forName("net.minecraft." + target, true, getClass().getClassLoader());
            String mixin = "com.welsaro.client.v1_8.mixin.Mixin" + type.getSimpleName();
            boolean merged = false;
            for (Method method : type.getDeclaredMethods()) {
                MixinMerged mark = method.getAnnotation(MixinMerged.class);
                merged |= mark != null && mark.mixin().equals(mixin);
            }
            assertTrue(mixin + " applied", merged);
        }
    }
}
