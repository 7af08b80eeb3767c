// Stand-in for Minecraft 1.8.9: a stack of one item type with its damage.
package net.minecraft.item;

public class ItemStack {
    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean func_77984_f() {
        return item.func_77612_l() > 0;
    }

    public int func_77958_k() {
        return item.func_77612_l();
    }

    public Item func_77973_b() {
        return item;
    }

    /** Nothing in the stand-in wears items down. */
    public int func_77952_i() {
        return 0;
    }
}
