package com.welsaro.g;

import java.util.Locale;

/**
 * Hypixel features: while on, modules with Hypixel-only behaviour (such as the chat filters of
 * {@link ChatTweaks}) act when you play on Hypixel. The static query reads the most recently
 * constructed instance.
 */
public class HypixelFeatures extends Module {

    private static HypixelFeatures instance;

    public HypixelFeatures() {
        super("Hypixel", "Turns on the Hypixel-only features when you play on Hypixel", Category.HYPIXEL);
        setIcon('\uEB6C');
        setDefaultEnabled(true);
        instance = this;
    }

    /** True when this module is on and the current server is Hypixel. */
    public static boolean isOnHypixel() {
        HypixelFeatures m = instance;
        // False before any instance exists, and while the module is off, whatever the server is.
        return m != null && m.isEnabled() && isHypixel(Welsaro.platform().serverAddress());
    }

    /**
     * Whether a server address is Hypixel: "hypixel.net" or a subdomain of it, any case, with or
     * without a port or a trailing dot ("mc.hypixel.net:25565" yes, "nothypixel.net" no).
     */
    static boolean isHypixel(String address) {
        if (address == null) return false;
        String host = address.trim().toLowerCase(Locale.ROOT);
        // Only the text after the last colon is cut off, e.g. "mc.hypixel.net:25565" becomes
        // "mc.hypixel.net".
        int colon = host.lastIndexOf(':');
        if (colon >= 0) host = host.substring(0, colon);
        // Only one trailing dot is removed.
        if (host.endsWith(".")) host = host.substring(0, host.length() - 1);
        // The dot in ".hypixel.net" keeps "nothypixel.net" from matching.
        return host.equals("hypixel.net") || host.endsWith(".hypixel.net");
    }
}
