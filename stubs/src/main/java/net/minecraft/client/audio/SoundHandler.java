// Stand-in for Minecraft 1.8.9: plays sounds. The stand-in has no sound files, so it only
// notes what would be played.
package net.minecraft.client.audio;

import org.apache.logging.log4j.LogManager;

public class SoundHandler {
    public void func_147682_a(ISound sound) {
        LogManager.getLogger().debug("Sound {} (no sound files in the stand-in)", sound.func_147650_b());
    }
}
