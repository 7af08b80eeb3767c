// Stand-in for Minecraft 1.8.9: another player in the client's world.
package net.minecraft.client.entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.World;

/**
 * Unlike the game's, this class does not smooth server-sent moves.
 */
public class EntityOtherPlayerMP extends AbstractClientPlayer {
    public EntityOtherPlayerMP(World world, GameProfile profile) {
        super(world, profile);
    }
}
