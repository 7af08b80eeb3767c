// Stand-in for Minecraft 1.8.9: a tab-list entry.
package net.minecraft.client.network;

import com.mojang.authlib.GameProfile;

public class NetworkPlayerInfo {
    private final GameProfile profile;

    public NetworkPlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile func_178845_a() {
        return profile;
    }

    /** The stand-in's only server runs in the same process, so there is no delay. */
    public int func_178853_c() {
        // Always 0 here; the game returns the latency the server last reported.
        return 0;
    }
}
