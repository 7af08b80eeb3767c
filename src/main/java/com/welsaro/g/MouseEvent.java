package com.welsaro.g;

/** A mouse button was pressed; the button counts from 0 (left). */
public final class MouseEvent extends Event {

    private final int button;

    public MouseEvent(int button) {
        // No range check is made; any value the caller passes is kept.
        this.button = button;
    }

    public int getButton() {
        return button;
    }
}
