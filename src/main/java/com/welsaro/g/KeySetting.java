/*
 * Holds one key code as an int and saves it to JSON as a bare number. fromJson only replaces the
 * key when the stored value is numeric, so an entry that is missing or malformed leaves the
 * default or current binding in place.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/** A key setting in the client's key codes (see {@link KeyCodes}); -1 is unbound. */
public class KeySetting extends Setting {

    private int key;

    public KeySetting(String name, int defaultKey) {
        super(name);
        this.key = defaultKey;
    }

    public int get() {
        return key;
    }

    public void set(int key) {
        this.key = key;
    }

    public boolean isBound() {
        return key != -1;
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(key);
    }

    @Override
    public void fromJson(JsonElement json) {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
            key = json.getAsInt();
        }
    }
}
