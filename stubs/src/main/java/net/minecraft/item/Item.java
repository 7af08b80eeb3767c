// Stand-in for Minecraft 1.8.9: an item type.
package net.minecraft.item;

public class Item {
    private final String name;
    private final int maxDamage;

    public Item(String name, int maxDamage) {
        this.name = name;
        this.maxDamage = maxDamage;
    }

    /** The item's texture, textures/items/<name>.png. */
    public String getTextureName() {
        return name;
    }

    public int func_77612_l() {
        return maxDamage;
    }
}
