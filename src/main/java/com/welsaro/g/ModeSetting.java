package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/** A choice among named modes, either fixed or a live list (such as audio devices). */
public class ModeSetting extends Setting {

    private final Supplier<List<String>> modes;
    private final boolean live;
    private String value;

    /**
     * The fixed list is wrapped once, so getModes always returns that same list.
     */
    public ModeSetting(String name, String defaultValue, String... modes) {
        super(name);
        List<String> fixed = Arrays.asList(modes);
        this.modes = () -> fixed;
        this.live = false;
        this.value = defaultValue;
    }

    /**
     * Neither constructor checks the default against the modes, so a default outside a fixed list
     * is kept until set is called.
     */
    public ModeSetting(String name, String defaultValue, Supplier<List<String>> modes) {
        super(name);
        this.modes = modes;
        this.live = true;
        this.value = defaultValue;
    }

    public String get() {
        return value;
    }

    public boolean is(String mode) {
        return value.equals(mode);
    }

    public List<String> getModes() {
        return modes.get();
    }

    /**
     * A fixed list accepts only its own modes. A live list keeps any name, since a saved device
     * may simply not be plugged in right now.
     */
    public void set(String mode) {
        if (mode != null && (live || getModes().contains(mode))) {
            value = mode;
        }
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(value);
    }

    @Override
    public void fromJson(JsonElement json) {
        // Numbers, objects and JSON null leave the current value in place. Strings go through set,
        // so a fixed list still drops unknown names.
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
            set(json.getAsString());
        }
    }
}
