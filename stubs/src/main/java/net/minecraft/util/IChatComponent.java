// Stand-in for Minecraft 1.8.9: a chat message component, and its JSON form (text and extra).
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public interface IChatComponent {
    /** The text of this component and its siblings, with formatting codes. */
    String func_150260_c();

    ChatStyle func_150256_b();

    IChatComponent func_150257_a(IChatComponent sibling);

    class Serializer {
        /** A component from its JSON: a string, an array (the rest are siblings of the first) or {"text", "extra"}. */
        public static IChatComponent func_150699_a(String json) {
            return component(new JsonParser().parse(json));
        }

        private static IChatComponent component(JsonElement json) {
            if (json.isJsonPrimitive()) {
                return new ChatComponentText(json.getAsString());
            }
            if (json.isJsonArray()) {
                IChatComponent first = null;
                for (JsonElement part : json.getAsJsonArray()) {
                    first = first == null ? component(part) : first.func_150257_a(component(part));
                }
                return first;
            }
            JsonObject object = json.getAsJsonObject();
            // Only "text" and "extra" are read, while the game also reads "translate", styles and
            // more.
            IChatComponent text = new ChatComponentText(object.has("text") ? object.get("text").getAsString() : "");
            if (object.has("extra")) {
                for (JsonElement part : object.getAsJsonArray("extra")) {
                    text.func_150257_a(component(part));
                }
            }
            return text;
        }
    }
}
