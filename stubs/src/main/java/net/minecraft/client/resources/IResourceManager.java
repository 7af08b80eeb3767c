// Stand-in for Minecraft 1.8.9: reads the game's resources (assets/<domain>/<path>).
package net.minecraft.client.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.util.ResourceLocation;

public interface IResourceManager {
    /** The resource's bytes, or null when no resource holds it. */
    InputStream func_110536_a(ResourceLocation location) throws IOException;
}
