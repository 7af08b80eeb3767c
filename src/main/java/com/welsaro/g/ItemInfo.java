package com.welsaro.g;

/** An item stack as HUD modules see it. */
public interface ItemInfo {

    boolean isDamageable();

    /**
     * This interface sets no range and no relation between maxDamage and damage.
     */
    int maxDamage();

    int damage();
}
