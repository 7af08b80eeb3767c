package com.welsaro.g;

/** A potion effect as HUD modules see it; duration is the game's formatted time. */
public interface EffectInfo {

    /**
     * Shown as is, not translated.
     */
    String name();

    int amplifier();

    /**
     * Already formatted by the game, so HUD modules display it without parsing or converting it.
     */
    String duration();
}
