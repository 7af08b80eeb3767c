package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.ScreenshotNotice;
import com.welsaro.g.Welsaro;

import java.io.File;

import net.minecraft.client.gui.GuiNewChat;
import net.minecraft.event.ClickEvent;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.IChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Shows Welsaro's notification for a screenshot instead of vanilla's
 * "Screenshot saved" chat message: we cancel the chat print and extract the saved
 * file's name + path from the translation's components and hand them to {@link ScreenshotNotice}.
 */
@Mixin(GuiNewChat.class)
public abstract class MixinGuiNewChat {

    @Inject(method = "printChatMessage(Lnet/minecraft/util/IChatComponent;)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void welsaro$screenshotToast(IChatComponent chat,
                                        CallbackInfo ci) {
        if (!Welsaro.INSTANCE.isInitialized()) return;
        if (!(chat instanceof ChatComponentTranslation)) return;
        ChatComponentTranslation tc = (ChatComponentTranslation) chat;
        // Only the screenshot success key is intercepted; all other chat prints normally.
        if (!"screenshot.success".equals(tc.func_150268_i())) return;

        ci.cancel(); // our notification replaces the vanilla chat line

        String fileName = null, path = null;
        Object[] args = tc.func_150271_j();
        if (args != null && args.length > 0
                && args[0] instanceof IChatComponent) {
            IChatComponent shot = (IChatComponent) args[0];
            fileName = shot.func_150260_c();
            ClickEvent ce = shot.func_150256_b() == null
                    ? null : shot.func_150256_b().func_150235_h();
            // The click event's value is used as the file path when one is present.
            if (ce != null) path = ce.func_150668_b();
        }
        if (path == null && fileName != null) {
            // fall back to the screenshots/ folder in the game directory
            path = new File(new File(Welsaro.platform().gameDirectory(), "screenshots"),
                    fileName).getAbsolutePath();
        }
        // Either argument may still be null when the components are missing.
        ScreenshotNotice.onSaved(path, fileName);
    }
}
