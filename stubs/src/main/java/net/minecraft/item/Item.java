// Stand-in for Minecraft 1.8.9: an item type, and the registry of the items the client uses.
package net.minecraft.item;

import java.util.HashMap;
import java.util.Map;

public class Item {
    private static final Map<String, Item> itemRegistry = new HashMap<String, Item>();
    private final String name;
    private final int maxDamage;

    static {
        new Item("diamond_sword", 1561);
        new Item("diamond_helmet", 363);
        new Item("diamond_chestplate", 528);
        new Item("diamond_leggings", 495);
        new Item("diamond_boots", 429);
    }

    public Item(String name, int maxDamage) {
        this.name = name;
        this.maxDamage = maxDamage;
        itemRegistry.put(name, this);
    }

    /** The item by its name ("diamond_sword" or "minecraft:diamond_sword"), or null. */
    public static Item func_111206_d(String id) {
        // Numeric ids give null here; vanilla also looks them up.
        return itemRegistry.get(id.replace("minecraft:", ""));
    }

    /** The item's texture, textures/items/<name>.png. */
    public String getTextureName() {
        return name;
    }

    public int func_77612_l() {
        return maxDamage;
    }
}
