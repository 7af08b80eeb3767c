package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/** A line of text, cut to a maximum length. */
public class TextSetting extends Setting {

    private final int maxLength;
    private final String hint;
    private String value;

    public TextSetting(String name, String defaultValue, int maxLength, String hint) {
        super(name);
        // Assigned before set() below, which reads it to cut the default; a negative maximum makes
        // substring throw.
        this.maxLength = maxLength;
        this.hint = hint;
        set(defaultValue);
    }

    public String get() {
        return value;
    }

    /** Null becomes empty; longer text is cut to the maximum length. */
    public void set(String text) {
        String clean = text == null ? "" : text;
        value = clean.length() > maxLength ? clean.substring(0, maxLength) : clean;
    }

    public int getMaxLength() {
        return maxLength;
    }

    /** Shown in the empty text box. */
    public String getHint() {
        return hint;
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(value);
    }

    @Override
    public void fromJson(JsonElement json) {
        // Anything that is not a primitive, JSON null included, leaves the current value.
        if (json.isJsonPrimitive()) {
            set(json.getAsString());
        }
    }
}
