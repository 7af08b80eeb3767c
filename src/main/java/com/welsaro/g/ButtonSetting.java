package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.util.function.Supplier;

/** A button in the module's settings; it runs an action and saves nothing. */
public class ButtonSetting extends Setting {

    private final Supplier<String> label;
    private final Runnable action;

    public ButtonSetting(String name, Supplier<String> label, Runnable action) {
        super(name);
        this.label = label;
        this.action = action;
    }

    /** The button's text, read each time it is drawn. */
    public String getLabel() {
        return label.get();
    }

    public void run() {
        action.run();
    }

    @Override
    public JsonElement toJson() {
        // Writes JSON null since nothing is stored, and fromJson ignores whatever a saved file
        // holds for this key.
        return JsonNull.INSTANCE;
    }

    @Override
    public void fromJson(JsonElement json) {
    }
}
