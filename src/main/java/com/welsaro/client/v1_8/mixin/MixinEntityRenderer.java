/*
 * Hooks EntityRenderer to drive Welsaro's HUD, notifications, zoom, freelook, waypoints and
 * hurt-camera features. Within updateCameraAndRender, it posts a HudRenderEvent right after the
 * vanilla overlay, routes the mouse turn through Freelook, and at return advances Timings and
 * draws notifications. orientCamera is bracketed by a head hook, which swaps the view entity's
 * rotation to Freelook's angles, and a return hook, which restores it. The two share the saved
 * angles and welsaro$swapped through instance fields. After setupCameraTransform, it copies the GL
 * matrices and the camera position into MinecraftPlatform for Waypoints.
 */
package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.DrawBatch;
import com.welsaro.g.Freelook;
import com.welsaro.g.HudRenderEvent;
import com.welsaro.g.MinecraftPlatform;
import com.welsaro.g.NoHurtCam;
import com.welsaro.g.Platform;
import com.welsaro.g.Timings;
import com.welsaro.g.Waypoints;
import com.welsaro.g.Welsaro;
import com.welsaro.g.Zoom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityRenderer.class)
public abstract class MixinEntityRenderer {

    /** Post the HUD render event right after the vanilla overlay. */
    @Inject(method = "updateCameraAndRender",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiIngame;renderGameOverlay(F)V",
                     shift = At.Shift.AFTER))
    private void welsaro$onRender2D(float partialTicks, long nanoTime, CallbackInfo ci) {
        ScaledResolution sr = new ScaledResolution(Minecraft.func_71410_x());
        long t = Timings.start();
        DrawBatch.beginPass();
        // endPass sits in finally, so a listener that throws still closes the pass opened above.
        // Timings.end follows the try, so it is skipped in that case.
        try {
            Welsaro.post(new HudRenderEvent(
                    sr.func_78326_a(), sr.func_78328_b(), partialTicks));
        } finally {
            DrawBatch.endPass();
        }
        Timings.end(Timings.Section.HUD, t);
        // Resets the GL colour to opaque white so any colour set during the HUD pass doesn't carry
        // into later drawing.
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Rotation saved by welsaro$freelookCamera and written back by welsaro$freelookRestore; only
     * meaningful while welsaro$swapped is true.
     */
    private float welsaro$yaw, welsaro$prevYaw, welsaro$pitch, welsaro$prevPitch;
    private boolean welsaro$swapped;

    @Inject(method = "updateCameraAndRender",
            at = @At("RETURN"))
    private void welsaro$onRenderOverlay(float partialTicks, long nanoTime, CallbackInfo ci) {
        if (!Welsaro.INSTANCE.isInitialized()) return;
        // Timings.frame runs every frame once initialized, before the empty-queue check, so it
        // counts frames that have no notifications.
        Timings.frame();
        // With no notifications queued, func_78478_c and the draw pass below are skipped entirely.
        if (Welsaro.INSTANCE.getNotificationManager().isEmpty()) return;
        ((EntityRenderer) (Object) this).func_78478_c();
        long t = Timings.start();
        DrawBatch.beginPass();
        try {
            Welsaro.INSTANCE.getNotificationManager().render(
                    new ScaledResolution(Minecraft.func_71410_x()).func_78326_a());
        } finally {
            DrawBatch.endPass();
        }
        Timings.end(Timings.Section.NOTIFICATIONS, t);
    }

    /** Zoom: scale the returned FOV when the FOV setting applies. */
    @Inject(method = "getFOVModifier", at = @At("RETURN"), cancellable = true)
    private void welsaro$onGetFov(float partialTicks, boolean useFovSetting, CallbackInfoReturnable<Float> cir) {
        // FOV queries made with useFovSetting false keep vanilla's value.
        if (!useFovSetting || !Welsaro.INSTANCE.isInitialized()) return;
        Zoom zoom = Welsaro.INSTANCE
                .getModuleManager().get(Zoom.class);
        // applyZoom receives vanilla's computed FOV, so zoom scales whatever vanilla produced, not
        // a fixed base.
        if (zoom != null && zoom.isEnabled()) {
            cir.setReturnValue(zoom.applyZoom(cir.getReturnValue()));
        }
    }

    /** Freelook: while Freelook is active the mouse turns its camera instead of the player. */
    @Redirect(method = "updateCameraAndRender",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/entity/EntityPlayerSP;setAngles(FF)V"))
    private void welsaro$freelookTurn(EntityPlayerSP player, float yaw, float pitch) {
        // If Freelook.turn returns true, it has taken the turn and the player's rotation is
        // untouched; if false, the player turns as vanilla would.
        if (!Freelook.turn(yaw, pitch)) player.func_70082_c(yaw, pitch);
    }

    /** Freelook: swap the view entity's rotation to Freelook's camera angles while the camera is oriented. */
    @Inject(method = "orientCamera", at = @At("HEAD"))
    private void welsaro$freelookCamera(float partialTicks, CallbackInfo ci) {
        Entity cam = Minecraft.func_71410_x().func_175606_aa();
        // Only the case where the view entity is the player in field_71439_g is swapped; viewing
        // through any other entity leaves its rotation alone.
        welsaro$swapped = cam != null
                && cam == Minecraft.func_71410_x().field_71439_g
                && Freelook.isActive();
        if (!welsaro$swapped) return;
        // All four values are saved before being overwritten, so the RETURN hook can restore both
        // current and previous angles.
        welsaro$yaw = cam.field_70177_z;
        welsaro$prevYaw = cam.field_70126_B;
        welsaro$pitch = cam.field_70125_A;
        welsaro$prevPitch = cam.field_70127_C;
        // The previous and current values are set equal so partial-tick interpolation gives
        // exactly Freelook's angle.
        cam.field_70177_z = cam.field_70126_B = Freelook.cameraYaw();
        cam.field_70125_A = cam.field_70127_C = Freelook.cameraPitch();
    }

    @Inject(method = "orientCamera", at = @At("RETURN"))
    private void welsaro$freelookRestore(float partialTicks, CallbackInfo ci) {
        if (!welsaro$swapped) return;
        // Clearing the flag before restoring means one swap is restored at most once.
        welsaro$swapped = false;
        Entity cam = Minecraft.func_71410_x().func_175606_aa();
        // If the view entity is gone by the time the RETURN hook runs, the saved angles are simply
        // dropped.
        if (cam == null) return;
        cam.field_70177_z = welsaro$yaw;
        cam.field_70126_B = welsaro$prevYaw;
        cam.field_70125_A = welsaro$pitch;
        cam.field_70127_C = welsaro$prevPitch;
    }

    /**
     * Static buffers of 16 floats each, enough for one 4x4 matrix, reused on every capture; the
     * float arrays below are per instance.
     */
    private static final java.nio.FloatBuffer welsaro$modelview =
            org.lwjgl.BufferUtils.createFloatBuffer(16);
    private static final java.nio.FloatBuffer welsaro$projection =
            org.lwjgl.BufferUtils.createFloatBuffer(16);
    private final float[] welsaro$modelviewArray = new float[16];
    private final float[] welsaro$projectionArray = new float[16];

    /** Waypoints: capture the camera matrices and the interpolated view position. */
    @Inject(method = "setupCameraTransform", at = @At("RETURN"))
    private void welsaro$captureWaypointView(
            float partialTicks, int pass, CallbackInfo ci) {
        // Does nothing unless Waypoints asks for projection, so the GL reads below run only when
        // needed.
        if (!Welsaro.INSTANCE.isInitialized()
                || !Waypoints.projectionNeeded()) return;
        Platform platform = Welsaro.platform();
        if (!(platform instanceof MinecraftPlatform)) return;
        Minecraft mc = Minecraft.func_71410_x();
        Entity cam = mc.func_175606_aa();
        // With no view entity or no field_71441_e, the stored view is cleared so waypoints don't
        // project against a stale camera.
        if (cam == null || mc.field_71441_e == null) {
            ((MinecraftPlatform) platform).clearWaypointView();
            return;
        }
        // Interpolates between the first and second field by partialTicks: 10 and 12 at 0.25 give
        // camX = 10 + 2*0.25 = 10.5.
        double camX = cam.field_70142_S + (cam.field_70165_t - cam.field_70142_S) * partialTicks;
        double camY = cam.field_70137_T + (cam.field_70163_u - cam.field_70137_T) * partialTicks;
        double camZ = cam.field_70136_U + (cam.field_70161_v - cam.field_70136_U) * partialTicks;
        // clear resets position and limit before glGetFloat fills each buffer; get then copies the
        // 16 values into the arrays passed on.
        welsaro$modelview.clear();
        welsaro$projection.clear();
        org.lwjgl.opengl.GL11.glGetFloat(
                org.lwjgl.opengl.GL11.GL_MODELVIEW_MATRIX, welsaro$modelview);
        org.lwjgl.opengl.GL11.glGetFloat(
                org.lwjgl.opengl.GL11.GL_PROJECTION_MATRIX, welsaro$projection);
        welsaro$modelview.get(welsaro$modelviewArray);
        welsaro$projection.get(welsaro$projectionArray);
        ((MinecraftPlatform) platform).captureWaypointView(camX, camY, camZ,
                welsaro$modelviewArray, welsaro$projectionArray);
    }

    /** Cancel the hurt camera tilt while the NoHurtCam module is enabled. */
    @Inject(method = "hurtCameraEffect", at = @At("HEAD"), cancellable = true)
    private void welsaro$onHurtCamera(float partialTicks, CallbackInfo ci) {
        if (!Welsaro.INSTANCE.isInitialized()) return;
        NoHurtCam m = Welsaro.INSTANCE
                .getModuleManager().get(NoHurtCam.class);
        // A null module counts as disabled, and vanilla's tilt runs.
        if (m != null && m.isEnabled()) ci.cancel();
    }
}
