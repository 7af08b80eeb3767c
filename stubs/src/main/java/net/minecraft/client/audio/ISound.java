// Stand-in for Minecraft 1.8.9: a sound to play.
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;

/**
 * Only the location is given here; the game's interface also gives volume, pitch, position and
 * whether the sound repeats.
 */
public interface ISound {
    ResourceLocation func_147650_b();
}
