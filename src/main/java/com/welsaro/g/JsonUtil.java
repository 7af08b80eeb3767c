package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Small JSON helpers. */
public final class JsonUtil {

    private JsonUtil() {
    }

    /** The string under key, or def when the key is absent or null. */
    public static String string(JsonObject object, String key, String def) {
        JsonElement value = object == null ? null : object.get(key);
        // Gson's getAsString gives a number's text, e.g. 5 becomes "5"; a nested object under the
        // key throws.
        return value == null || value.isJsonNull() ? def : value.getAsString();
    }

    /** The object under key, or an empty object when it is absent or not an object. */
    public static JsonObject object(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // The new empty object is not put into the parent, so anything written to it is lost.
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }
}
