// Stand-in for Minecraft 1.8.9: a stack of one item type with its damage.
package net.minecraft.item;

public class ItemStack {
    public int field_77994_a;
    private final Item item;
    private int itemDamage;

    public ItemStack(Item item) {
        this(item, 1, 0);
    }

    public ItemStack(Item item, int amount, int damage) {
        this.item = item;
        this.field_77994_a = amount;
        this.itemDamage = damage;
    }

    public boolean func_77984_f() {
        // Vanilla also answers false for stacks tagged Unbreakable, but this stub keeps no tags.
        return item.func_77612_l() > 0;
    }

    public int func_77958_k() {
        return item.func_77612_l();
    }

    public Item func_77973_b() {
        return item;
    }

    public int func_77952_i() {
        return itemDamage;
    }
}
