/*
 * Holds one boolean, set from the constructor's default, and saves and loads it as a JSON boolean
 * primitive.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/** An on/off setting. */
public class BooleanSetting extends Setting {

    private boolean value;

    public BooleanSetting(String name, boolean defaultValue) {
        super(name);
        this.value = defaultValue;
    }

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        this.value = value;
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(value);
    }

    @Override
    public void fromJson(JsonElement json) {
        // Any other JSON, such as JsonNull, a number or a string, leaves the current value
        // unchanged.
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isBoolean()) {
            value = json.getAsBoolean();
        }
    }
}
