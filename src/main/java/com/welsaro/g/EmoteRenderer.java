package com.welsaro.g;

import java.util.UUID;

/**
 * Draws the limbs an emote bends. MixinModelBiped hides a bent limb and its overlay; this draws
 * it again in two halves from the 64x64 skin, the lower half turned at the elbow or knee by the
 * bend angles (radians, applied Z, Y, X like the model parts).
 */
public final class EmoteRenderer {
    /** Per limb (right arm, left arm, right leg, left leg): bone, texture origin, overlay origin. */
    private static final PoseTarget.Bone[] BONES = {PoseTarget.Bone.RIGHT_ARM, PoseTarget.Bone.LEFT_ARM,
            PoseTarget.Bone.RIGHT_LEG, PoseTarget.Bone.LEFT_LEG};
    /**
     * Rows follow the BONES order and limb numbers. Each row is {u, v} of the skin layer, then {u,
     * v} of the overlay, read as [layer * 2] and [layer * 2 + 1].
     */
    private static final int[][] UV = {{40, 16, 40, 32}, {32, 48, 48, 48}, {0, 16, 0, 32}, {16, 48, 0, 48}};
    /** Overlays (sleeves and trousers) are inflated by a quarter pixel, as in the player model. */
    private static final float OVERLAY = 0.25F;

    private EmoteRenderer() {
    }

    /** True when {@code player}'s emote bends {@code limb} (0-3: right arm, left arm, right leg, left leg). */
    public static boolean isBent(UUID player, int limb) {
        return Welsaro.INSTANCE.getEmoteManager().getBend(player, limb) != null;
    }

    public static void render(PoseTarget target, UUID player, TextureHandle skin, boolean slim) {
        target.texture(skin);
        // Limb numbers 0-3 index getBend, BONES and UV alike.
        for (int limb = 0; limb < 4; limb++) {
            float[] bend = Welsaro.INSTANCE.getEmoteManager().getBend(player, limb);
            if (bend == null) {
                continue;
            }
            boolean arm = limb < 2;
            // Box of the limb relative to its pivot, in model pixels: arms hang from y -2, legs
            // from 0, both 12 long; slim arms are 3 wide.
            float width = arm && slim ? 3 : 4;
            // Example: a wide right arm spans x -3..1 and a slim one -2..1; the left arm starts at
            // -1 whatever its width, and legs span -2..2.
            float x = limb == 0 ? (slim ? -2 : -3) : limb == 1 ? -1 : -2;
            float top = arm ? -2 : 0;
            target.push();
            target.attach(BONES[limb]);
            // One model pixel is 1/16 of a model unit, so the boxes below are given in pixels.
            target.scale(0.0625F, 0.0625F, 0.0625F);
            for (int layer = 0; layer < 2; layer++) {
                // Layer 0 is the skin, layer 1 the overlay grown by 0.25 on every side; both
                // halves of both layers use the same bend.
                float grow = layer * OVERLAY;
                int u = UV[limb][layer * 2], v = UV[limb][layer * 2 + 1];
                float[] box = {x - grow, top - grow, -2 - grow, x + width + grow, top + 12 + grow, 2 + grow};
                // The upper half is drawn unrotated; only the lower half follows the bend.
                box(target, box, 0, 0.5F, u, v, width);
                target.push();
                // Turn the lower half about the middle of the joint.
                target.translate(x + width / 2, top + 6, 0);
                target.rotate((float) Math.toDegrees(bend[2]), 0, 0, 1);
                target.rotate((float) Math.toDegrees(bend[1]), 0, 1, 0);
                target.rotate((float) Math.toDegrees(bend[0]), 1, 0, 0);
                // Moving back after the turn makes the joint centre the pivot rather than the
                // limb's attachment point.
                target.translate(-(x + width / 2), -(top + 6), 0);
                box(target, box, 0.5F, 1, u, v, width);
                target.pop();
            }
            target.pop();
        }
        target.texture(null);
    }

    /**
     * One half of a limb box {x1, y1, z1, x2, y2, z2}: the part from {@code from} to {@code to} of
     * its length, with the skin's box layout at (u, v) for a w x 12 x 4 box.
     */
    private static void box(PoseTarget target, float[] b, float from, float to, int u, int v, float w) {
        // Example: the lower half (0.5 to 1) of a y span -2..10 gives y 4..10 and texture rows
        // v+10..v+16.
        float y1 = b[1] + (b[4] - b[1]) * from, y2 = b[1] + (b[4] - b[1]) * to;
        float x1 = b[0], x2 = b[3], z1 = b[2], z2 = b[5];
        // Texture rows always cover the 12-pixel limb below the 4-pixel end faces, even for the
        // overlay's 12.5-pixel box.
        float v1 = v + 4 + 12 * from, v2 = v + 4 + 12 * to;
        // Sides: right (-x), front (-z), left (+x), back (+z), as laid out in the skin.
        face(target, new float[] {x1, y1, z2, x1, y1, z1, x1, y2, z1, x1, y2, z2}, u, v1, u + 4, v2, 0.6F);
        face(target, new float[] {x1, y1, z1, x2, y1, z1, x2, y2, z1, x1, y2, z1}, u + 4, v1, u + 4 + w, v2, 0.8F);
        face(target, new float[] {x2, y1, z1, x2, y1, z2, x2, y2, z2, x2, y2, z1}, u + 4 + w, v1, u + 8 + w, v2, 0.6F);
        face(target, new float[] {x2, y1, z2, x1, y1, z2, x1, y2, z2, x2, y2, z2}, u + 8 + w, v1, u + 8 + 2 * w, v2, 0.8F);
        // Ends: each half is closed with the limb's top face above and its bottom face below.
        face(target, new float[] {x1, y1, z2, x2, y1, z2, x2, y1, z1, x1, y1, z1}, u + 4, v, u + 4 + w, v + 4, 1.0F);
        face(target, new float[] {x1, y2, z2, x2, y2, z2, x2, y2, z1, x1, y2, z1}, u + 4 + w, v, u + 4 + 2 * w, v + 4, 0.5F);
    }

    /** A quad whose corners run top-left, top-right, bottom-right, bottom-left of the skin rect. */
    private static void face(PoseTarget target, float[] corners, float u1, float v1, float u2, float v2,
                             float shade) {
        // Shade scales all three channels equally with full alpha. Example: 0.8 gives 204 per
        // channel, 0xFFCCCCCC.
        int c = 0xFF000000 | (int) (255 * shade) * 0x010101;
        // Divided by 64 because the skin texture is 64 pixels on each side.
        target.texturedQuad(corners, new float[] {u1 / 64, v1 / 64, u2 / 64, v1 / 64, u2 / 64, v2 / 64, u1 / 64, v2 / 64},
                new int[] {c, c, c, c});
    }
}
