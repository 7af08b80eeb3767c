/*
 * Lets the emote system override player poses each time a biped model is posed. At HEAD, the six
 * main parts have their rotations zeroed. Vanilla then poses them. At TAIL, the angles are copied
 * into a ModelPose, and the emote manager may rewrite it. If the manager reports a change, the
 * angles are written back and limbs that EmoteRenderer reports as bent are hidden. Because the
 * model is shared between entities, every step reads and writes the model's current fields; no
 * per-entity state is kept here.
 */
package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.EmoteRenderer;
import com.welsaro.g.ModelPose;
import com.welsaro.g.PlayerIdentity;
import com.welsaro.g.Welsaro;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelPlayer;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ModelBiped.class)
public abstract class MixinModelBiped {

    /**
     * The model instance is reused across entities. All rotations are zeroed before vanilla
     * posing, so angles from an earlier player don't carry over. Visibility is the renderer's:
     * it sets every part's before each render (armor pieces, skin layers, spectators).
     */
    @Inject(method = "setRotationAngles", at = @At("HEAD"))
    private void welsaro$resetPose(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                                  float headPitch, float scaleFactor, Entity entity, CallbackInfo ci) {
        ModelBiped biped = (ModelBiped) (Object) this;
        for (ModelRenderer renderer : new ModelRenderer[]{
                biped.field_78116_c, biped.field_78115_e,
                biped.field_178723_h, biped.field_178724_i,
                biped.field_178721_j, biped.field_178722_k}) {
            renderer.field_78795_f = 0.0F;
            renderer.field_78796_g = 0.0F;
            renderer.field_78808_h = 0.0F;
        }
    }

    @Inject(method = "setRotationAngles", at = @At("TAIL"))
    private void welsaro$applyEmote(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                                   float headPitch, float scaleFactor, Entity entity, CallbackInfo ci) {
        // Only players are changed, and only once the client has finished initializing.
        if (!Welsaro.INSTANCE.isInitialized()
                || !(entity instanceof EntityPlayer)) {
            return;
        }
        Minecraft minecraft = Minecraft.func_71410_x();
        boolean isSelf = entity == minecraft.field_71439_g;
        // For the local player, when field_74320_O is 0 and no screen is open, the pose vanilla
        // set is kept.
        if (isSelf && minecraft.field_71474_y.field_74320_O == 0
                && minecraft.field_71462_r == null) {
            return;
        }
        ModelBiped biped = (ModelBiped) (Object) this;
        // The six parts are copied in a fixed order: head, body, right arm, left arm, right leg,
        // left leg. The writes below use the same pairing.
        ModelPose pose = new ModelPose();
        read(biped.field_78116_c, pose.head);
        read(biped.field_78115_e, pose.body);
        read(biped.field_178723_h, pose.rightArm);
        read(biped.field_178724_i, pose.leftArm);
        read(biped.field_178721_j, pose.rightLeg);
        read(biped.field_178722_k, pose.leftLeg);
        // When applyEmote returns false, nothing is written back and no limb is hidden, so
        // vanilla's angles stand.
        if (!Welsaro.INSTANCE.getEmoteManager().applyEmote(PlayerIdentity.forPlayer(entity.func_110124_au(), isSelf), pose)) {
            return;
        }
        write(pose.head, biped.field_78116_c);
        write(pose.body, biped.field_78115_e);
        write(pose.rightArm, biped.field_178723_h);
        write(pose.leftArm, biped.field_178724_i);
        write(pose.rightLeg, biped.field_178721_j);
        write(pose.leftLeg, biped.field_178722_k);
        // Runs after the head's new angles are written, so func_178685_a gets the emote's head
        // rotation together with field_178720_f.
        ModelBase.func_178685_a(biped.field_78116_c, biped.field_178720_f);

        UUID uuid = PlayerIdentity.forPlayer(entity.func_110124_au(), isSelf);
        ModelRenderer[] renderers = limbs(biped);
        // Hide bent limbs together with their overlay layer
        for (int i = 0; i < 4; i++) {
            if (EmoteRenderer.isBent(uuid, i)) {
                renderers[i].field_78806_j = false;
                // On a plain ModelBiped, limbs fills slots 4 to 7 with null, so only the base limb
                // is hidden.
                if (renderers[i + 4] != null) {
                    renderers[i + 4].field_78806_j = false;
                }
            }
        }
    }

    /**
     * The order matters: entry i + 4 must be the overlay for entry i, as the hiding loop relies on
     * this.
     */
    private static ModelRenderer[] limbs(ModelBiped biped) {
        ModelPlayer player = biped instanceof ModelPlayer ? (ModelPlayer) biped : null;
        return new ModelRenderer[]{
                biped.field_178723_h, biped.field_178724_i,
                biped.field_178721_j, biped.field_178722_k,
                player == null ? null : player.field_178732_b,
                player == null ? null : player.field_178734_a,
                player == null ? null : player.field_178731_d,
                player == null ? null : player.field_178733_c};
    }

    /**
     * Copies the three rotation fields into the part in order: field_78795_f, field_78796_g,
     * field_78808_h.
     */
    private static void read(ModelRenderer renderer, ModelPose.Part part) {
        part.set(renderer.field_78795_f, renderer.field_78796_g, renderer.field_78808_h);
    }

    private static void write(ModelPose.Part part, ModelRenderer renderer) {
        renderer.field_78795_f = part.x;
        renderer.field_78796_g = part.y;
        renderer.field_78808_h = part.z;
    }
}
