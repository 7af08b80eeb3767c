// Stand-in for Minecraft 1.8.9: the items the client uses, from the item registry.
package net.minecraft.init;

import net.minecraft.item.Item;

public class Items {
    public static final Item field_151048_u = Item.func_111206_d("diamond_sword");
    public static final Item field_151161_ac = Item.func_111206_d("diamond_helmet");
    public static final Item field_151163_ad = Item.func_111206_d("diamond_chestplate");
    public static final Item field_151173_ae = Item.func_111206_d("diamond_leggings");
    public static final Item field_151175_af = Item.func_111206_d("diamond_boots");
}
