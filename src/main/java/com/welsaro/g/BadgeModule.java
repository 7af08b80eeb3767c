package com.welsaro.g;

/** Shows Welsaro role badges next to player names; off hides every badge. */
public class BadgeModule extends Module {

    public BadgeModule() {
        super("Badges", "Shows Welsaro badges next to player names", Category.MISC);
        setIcon('\uF6D7');
        setClientFeature();
        setDefaultEnabled(true);
    }

    public boolean showBadges() {
        return isEnabled();
    }
}
