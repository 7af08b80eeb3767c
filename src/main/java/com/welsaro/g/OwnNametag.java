package com.welsaro.g;

/** Shows your own nametag in third person, as other players see it. */
public class OwnNametag extends Module {

    public OwnNametag() {
        super("Own Nametag", "Shows your own nametag in third person", Category.VISUAL);
        setIcon('\uF6D7');
    }

    /** Read by MixinRendererLivingEntity, which still keeps it off in first person and with F1. */
    public boolean showOwnNametag() {
        return isEnabled();
    }
}
