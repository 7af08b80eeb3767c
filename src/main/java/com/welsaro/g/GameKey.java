package com.welsaro.g;

/** A key binding of the game, with its key in the client's codes (see {@link KeyCodes}). */
public interface GameKey {

    /** The vanilla bindings the client can reach. */
    enum Vanilla {
        FORWARD, LEFT, BACK, RIGHT, JUMP, SNEAK, SPRINT, ATTACK, USE
    }

    /**
     * Held state right now, as opposed to consumeClick, which reports each press once.
     */
    boolean isDown();

    /** True once per press, like the game's own click counter. */
    boolean consumeClick();

    void setDown(boolean down);

    int key();

    String keyName();
}
