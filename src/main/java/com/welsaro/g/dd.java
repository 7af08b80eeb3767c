package com.welsaro.g;

/** Shows your own nametag in third person, as other players see it. */
public class dd extends bd {

    public dd() {
        super("Own Nametag", "Shows your own nametag in third person", bb.VISUAL);
        setIcon('\uF6D7');
    }

    /** Read by MixinRendererLivingEntity, which still keeps it off in first person and with F1. */
    public boolean showOwnNametag() {
        return isEnabled();
    }
}
