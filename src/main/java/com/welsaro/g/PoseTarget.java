package com.welsaro.g;

/**
 * What cosmetics and bent limbs draw into: a matrix stack that starts at the player model's
 * origin, attaches to a bone of the posed model, and takes quads in model units.
 */
public abstract class PoseTarget {

    /** The bones of the player model a drawing can attach to. */
    public enum Bone {
        HEAD, BODY, RIGHT_ARM, LEFT_ARM, RIGHT_LEG, LEFT_LEG
    }

    /** Moves to the bone's pivot and applies its current rotation. */
    public abstract void attach(Bone bone);

    public abstract void push();

    public abstract void pop();

    public abstract void translate(float x, float y, float z);

    /** Rotates by {@code degrees} about the axis (x, y, z). */
    public abstract void rotate(float degrees, float x, float y, float z);

    public abstract void scale(float x, float y, float z);

    /** An untextured quad with one ARGB colour per corner. */
    public abstract void quad(float x1, float y1, float z1, int c1,
                              float x2, float y2, float z2, int c2,
                              float x3, float y3, float z3, int c3,
                              float x4, float y4, float z4, int c4);

    /** A quad with 4 positions (12 floats), 4 UVs (8 floats, 0..1) and 4 ARGB colours. */
    public abstract void texturedQuad(float[] positions, float[] uvs, int[] colors);

    /** The texture of the following textured quads; null draws them untextured. */
    public abstract void texture(TextureHandle texture);

    /** True when the game lights the quads, so no shading has to be baked into the colours. */
    public abstract boolean litByGame();

    /** Full-bright additive drawing for glowing parts. */
    public abstract void setGlow(boolean glow);
}
