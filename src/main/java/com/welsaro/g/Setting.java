package com.welsaro.g;

import com.google.gson.JsonElement;

import java.util.function.BooleanSupplier;

/** A module setting: holds a value, resets it to its default and reads and writes it as JSON. */
public abstract class Setting {

    private final String name;
    private BooleanSupplier visibleWhen;

    protected Setting(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Shows the setting in the menu only while the condition holds. */
    public void visibleWhen(BooleanSupplier condition) {
        // Passing null clears the condition, so the setting is always visible again.
        this.visibleWhen = condition;
    }

    public boolean isVisible() {
        // The condition is checked again on every call rather than cached.
        return visibleWhen == null || visibleWhen.getAsBoolean();
    }

    public abstract JsonElement toJson();

    /** Values of the wrong kind are ignored and the current value stays. */
    public abstract void fromJson(JsonElement json);
}
