/*
 * Stores one ARGB colour as a setting and saves it as a JSON number; loading accepts only numeric
 * primitives and leaves the value unchanged for any other JSON.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/** A colour setting, held as ARGB. */
public class ColorSetting extends Setting {

    private int value;

    public ColorSetting(String name, int defaultValue) {
        super(name);
        this.value = defaultValue;
    }

    public int get() {
        return value;
    }

    public int getAlpha() {
        return value >>> 24;
    }

    public void set(int argb) {
        this.value = argb;
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(value);
    }

    @Override
    public void fromJson(JsonElement json) {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
            // Reading as long and narrowing to int gives the same ARGB bits from -16777216 or
            // 4278190080, both meaning 0xFF000000.
            value = (int) json.getAsLong();
        }
    }
}
