// Stand-in for Minecraft 1.8.9: the item registry (only the items the client uses).
package net.minecraft.init;

import net.minecraft.item.Item;

public class Items {
    public static final Item field_151048_u = new Item("diamond_sword", 1561);
    public static final Item field_151161_ac = new Item("diamond_helmet", 363);
    public static final Item field_151163_ad = new Item("diamond_chestplate", 528);
    public static final Item field_151173_ae = new Item("diamond_leggings", 495);
    public static final Item field_151175_af = new Item("diamond_boots", 429);
}
