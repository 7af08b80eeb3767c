package com.welsaro.g;

/**
 * A float that eases toward a target by frame time: each update closes the gap by
 * speed x seconds since the last update (at most 1), so speed 10 covers about 15% of the gap at
 * 60 fps.
 */
public final class AnimatedFloat {
    private final float speed;
    private float value;
    private float target;
    private long lastUpdate;

    public AnimatedFloat(float initial, float speed) {
        this.value = initial;
        this.target = initial;
        this.speed = speed;
    }

    public void setTarget(float target) {
        this.target = target;
    }

    public float getTarget() {
        return target;
    }

    /** Steps toward the target and returns the new value. */
    public float update() {
        long now = System.nanoTime();
        // The first update has no step, and a long pause counts as at most 0.1 s.
        float delta = lastUpdate == 0L ? 0.0F : Math.min(0.1F, (now - lastUpdate) / 1.0E9F);
        lastUpdate = now;
        value += (target - value) * Math.min(1.0F, delta * speed);
        if (Math.abs(target - value) < 0.001F) {
            value = target;
        }
        return value;
    }

    /** Jumps to the value without animation; the target stays. */
    public void setValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public static float easeOutCubic(float t) {
        float inverse = 1.0F - Math.max(0.0F, Math.min(1.0F, t));
        return 1.0F - inverse * inverse * inverse;
    }
}
