// Stand-in for authlib (Minecraft 1.8.9): profile properties (e.g. textures) by name.
package com.mojang.authlib.properties;

import java.util.HashMap;

/**
 * Authlib's map is a multimap of Property values, so one name can hold several; this keeps one
 * string per name.
 */
public class PropertyMap extends HashMap<String, String> {
}
