package com.welsaro.g;

/**
 * A player model pose in radians: the six vanilla parts plus the four limb bends an emote may
 * drive (the lower half of an arm or leg, rotated at the elbow or knee).
 */
public final class ModelPose {

    /** Rotation of one part in radians; {@code used} marks a part the emote drove. */
    public static class Part {
        public float x, y, z;
        public boolean used;

        /**
         * Sets only the angles and leaves used as it was, so a caller marks a driven part
         * separately.
         */
        public void set(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * All ten parts are final and made once, so a pose is reused by setting their values, never by
     * swapping parts.
     */
    public final Part head = new Part();
    public final Part body = new Part();
    public final Part rightArm = new Part();
    public final Part leftArm = new Part();
    public final Part rightLeg = new Part();
    public final Part leftLeg = new Part();
    public final Part rightArmBend = new Part();
    public final Part leftArmBend = new Part();
    public final Part rightLegBend = new Part();
    public final Part leftLegBend = new Part();
}
