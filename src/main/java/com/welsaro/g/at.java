package com.welsaro.g;

/** A mouse button was pressed; the button counts from 0 (left). */
public final class at extends Event {

    private final int button;

    public at(int button) {
        this.button = button;
    }

    public int getButton() {
        return button;
    }
}
