// Stand-in for Minecraft 1.8.9: the logged-in account.
package net.minecraft.util;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

public class Session {
    private final String username;
    private final String playerId;
    private final String token;

    /**
     * The type argument is ignored, unlike the game, which stores it.
     */
    public Session(String username, String playerId, String token, String type) {
        this.username = username;
        this.playerId = playerId;
        this.token = token;
    }

    public String func_111285_a() {
        return username;
    }

    public String func_148254_d() {
        return token;
    }

    /** The profile of this account; the id is null when the player id is not a UUID. */
    public GameProfile func_148256_e() {
        UUID id = null;
        try {
            id = UUID.fromString(playerId.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
        } catch (RuntimeException ignored) {
        }
        return new GameProfile(id, username);
    }
}
