/*
 * Cancels tile entity renders that Performance rejects for being too far away. It measures the
 * squared distance from the centre of the tile entity's block to the current view entity.
 */
package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.Performance;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.entity.Entity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TileEntityRendererDispatcher.class)
public abstract class MixinTileEntityRendererDispatcher {

    /**
     * With require = 0, a missing target does not stop the mixin from applying; this hook simply
     * does not run.
     */
    @Inject(method = "renderTileEntity",
            at = @At("HEAD"),
            cancellable = true,
            require = 0)
    private void welsaro$cullDistant(TileEntity tileEntity,
                                    float partialTicks,
                                    int destroyStage,
                                    CallbackInfo ci) {
        Entity camera = Minecraft.func_71410_x().func_175606_aa();
        // With no tile entity or no view entity, there is nothing to measure, so vanilla renders
        // as usual.
        if (tileEntity == null || camera == null) {
            return;
        }
        BlockPos pos = tileEntity.func_174877_v();
        // Adding 0.5 measures from the block centre. Example: a block at x 10 with the camera at x
        // 12 gives dx = -1.5.
        double dx = pos.func_177958_n() + 0.5 - camera.field_70165_t;
        double dy = pos.func_177956_o() + 0.5 - camera.field_70163_u;
        double dz = pos.func_177952_p() + 0.5 - camera.field_70161_v;
        // The squared sum is passed without a square root, so Performance must compare it against
        // a squared limit. Example: dx = 3, dy = 0, dz = 4 passes 25.
        if (!Performance.shouldRenderTile(dx * dx + dy * dy + dz * dz)) {
            ci.cancel();
        }
    }
}
