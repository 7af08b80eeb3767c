/*
 * Changes the client's main class so the rest of the client can hook into the game loop. It posts
 * a TickEvent at the end of each runTick, runs KeySync just before the world's entities update,
 * posts a WorldChangeEvent when a world is loaded, and shuts the client down when the game exits.
 * It also overrides the frame-rate limit, skips GL error checks, and feeds side mouse buttons
 * through MouseSideButtons. Fullscreen toggles can be sent through BorderlessWindow. Its only
 * state of its own is welsaro$clickAllowed, which is written at the start of clickMouse and read
 * when clickMouse returns.
 */
package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.BorderlessWindow;
import com.welsaro.g.InputFixes;
import com.welsaro.g.KeySync;
import com.welsaro.g.MouseSideButtons;
import com.welsaro.g.TickEvent;
import com.welsaro.g.Welsaro;
import com.welsaro.g.WorldChangeEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.settings.GameSettings;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class MixinMinecraft {

    @Shadow
    public GameSettings field_71474_y;
    @Shadow
    private int field_71429_W;
    /**
     * Set by welsaro$beforeClick and read by welsaro$afterClick within the same clickMouse call;
     * it holds no meaning between calls.
     */
    private boolean welsaro$clickAllowed;
    @Shadow
    private boolean field_71431_Q;
    @Shadow
    private int field_71436_X;
    @Shadow
    private int field_71435_Y;
    @Shadow
    public int field_71443_c;
    @Shadow
    public int field_71440_d;
    @Shadow
    public GuiScreen field_71462_r;

    @Inject(method = "getLimitFramerate", at = @At("HEAD"), cancellable = true)
    private void welsaro$menuFramerate(CallbackInfoReturnable<Integer> cir) {
        // The value from field_74350_i is always returned, so the vanilla body never runs,
        // whatever screen or world state the game is in.
        cir.setReturnValue(field_71474_y.field_74350_i);
    }

    @Inject(method = "checkGLError", at = @At("HEAD"), cancellable = true)
    private void welsaro$skipGlErrorCheck(String message, CallbackInfo ci) {
        // Every check is cancelled at HEAD, so the message argument is never read.
        ci.cancel();
    }

    @Inject(method = "clickMouse", at = @At("HEAD"))
    private void welsaro$beforeClick(CallbackInfo ci) {
        // This has to be recorded before vanilla runs, because vanilla may itself set
        // field_71429_W, and the return hook needs the value from before the click.
        welsaro$clickAllowed = field_71429_W <= 0;
    }

    @Inject(method = "clickMouse", at = @At("RETURN"))
    private void welsaro$afterClick(CallbackInfo ci) {
        // A missed click sets the click delay to 10
        if (!welsaro$clickAllowed || field_71429_W != 10 || !Welsaro.INSTANCE.isInitialized()) {
            return;
        }
        // The module lookup may return null. In that case, and when noMissDelay is off, the delay
        // vanilla set is kept.
        InputFixes clickModule = Welsaro.INSTANCE.getModuleManager().get(InputFixes.class);
        if (clickModule != null && clickModule.noMissDelay()) {
            // Example: field_71429_W is 0 on entry, so the click was allowed; a miss sets it to
            // 10; with the module on it goes back to 0. A click that began with a delay above 0 is
            // never touched.
            field_71429_W = 0;
        }
    }

    @Inject(method = "runTick", at = @At("RETURN"))
    private void welsaro$onTick(CallbackInfo ci) {
        Welsaro.post(new TickEvent());
        // The cast through Object is how the mixin reaches the Minecraft instance it is merged
        // into.
        BorderlessWindow.tick((Minecraft) (Object) this);
    }

    @Inject(method = "runTick", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/WorldClient;updateEntities()V"))
    private void welsaro$fixMovementKeys(CallbackInfo ci) {
        // Runs at the call to updateEntities inside runTick, so the KeySync work comes before
        // entities update in that tick.
        KeySync.tick((Minecraft) (Object) this);
    }

    @Redirect(method = "runTick", at = @At(value = "INVOKE", target = "Lorg/lwjgl/input/Mouse;getEventButton()I", remap = false))
    private int welsaro$fixSideButton() {
        // Every getEventButton call in runTick gets the value MouseSideButtons.fix returns from
        // the raw button and its pressed state. remap is false because the LWJGL target is not a
        // Minecraft name.
        return MouseSideButtons.fix(Mouse.getEventButton(), Mouse.getEventButtonState());
    }

    @Shadow
    protected abstract void func_71370_a(int newWidth, int newHeight);

    @Shadow
    protected abstract void func_147119_ah();

    @Shadow
    public abstract void func_175601_h();

    /**
     * The vanilla toggle runs unchanged unless this is leaving fullscreen while BorderlessWindow.isActive() or
     * entering it while BorderlessWindow.isEnabled().
     */
    @Inject(method = "toggleFullscreen", at = @At("HEAD"), cancellable = true)
    private void welsaro$toggleFullscreen(CallbackInfo ci) {
        boolean disable = field_71431_Q && BorderlessWindow.isActive();
        boolean enable = !field_71431_Q && BorderlessWindow.isEnabled();
        if (!disable && !enable) {
            return;
        }
        // Vanilla is cancelled before the try, so if the switch throws, the exception is only
        // logged and any fields already changed stay changed.
        ci.cancel();
        try {
            field_71431_Q = !field_71431_Q;
            // The flipped flag is copied into the settings field field_74353_u, so the two stay
            // equal.
            field_71474_y.field_74353_u = field_71431_Q;
            if (enable) {
                // Only the first two entries of the returned array are used, as the new width and
                // height.
                int[] bounds = BorderlessWindow.enter();
                field_71443_c = bounds[0];
                field_71440_d = bounds[1];
            } else {
                BorderlessWindow.exit(field_71436_X, field_71435_Y);
                // Clamped to at least 1, so a stored size of 0 still gives a non-zero width and
                // height.
                field_71443_c = Math.max(1, field_71436_X);
                field_71440_d = Math.max(1, field_71435_Y);
            }
            // With a screen open, func_71370_a gets the new size; otherwise func_147119_ah runs
            // instead.
            if (field_71462_r != null) {
                func_71370_a(field_71443_c, field_71440_d);
            } else {
                func_147119_ah();
            }
            Display.setVSyncEnabled(field_71474_y.field_74352_v);
            func_175601_h();
        } catch (Exception exception) {
            Welsaro.LOGGER.error("Couldn't switch borderless fullscreen", exception);
        }
    }

    @Inject(method = "loadWorld(Lnet/minecraft/client/multiplayer/WorldClient;Ljava/lang/String;)V", at = @At("HEAD"))
    private void welsaro$onLoadWorld(WorldClient worldClient, String loadingMessage, CallbackInfo ci) {
        // Posts true when a world is being loaded and false when the argument is null.
        Welsaro.post(new WorldChangeEvent(worldClient != null));
    }

    @Inject(method = "shutdownMinecraftApplet", at = @At("HEAD"))
    private void welsaro$onShutdown(CallbackInfo ci) {
        Welsaro.INSTANCE.shutdown();
    }
}
