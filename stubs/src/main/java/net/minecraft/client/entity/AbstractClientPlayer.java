// Stand-in for Minecraft 1.8.9: a player as the client draws it (skin and cape).
package net.minecraft.client.entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

public abstract class AbstractClientPlayer extends EntityPlayer {
    private static final ResourceLocation STEVE = new ResourceLocation("textures/entity/steve.png");

    public AbstractClientPlayer(World world, GameProfile profile) {
        super(world, profile);
    }

    /** No skin server is reached, so every player wears the default skin. */
    public ResourceLocation func_110306_p() {
        return STEVE;
    }

    /**
     * Always "default"; the game returns "slim" for players whose skin uses the slim arm model.
     */
    public String func_175154_l() {
        return "default";
    }

    /** No player has a vanilla cape. */
    public ResourceLocation func_110303_q() {
        return null;
    }
}
