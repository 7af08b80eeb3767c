package com.welsaro.g;

/**
 * The player state a cosmetic is drawn with; CosmeticLayer fills it per player and frame.
 */
public final class RenderContext {
    /**
     * The fields are public and mutable so the filler can set them directly.
     */
    public float ageInTicks;
    public float partialTicks;
    public boolean onGround;
    public boolean sneaking;
    public boolean wearingHelmet;
}
