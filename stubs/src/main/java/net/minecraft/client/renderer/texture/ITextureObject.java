// Stand-in for Minecraft 1.8.9: a texture the texture manager can (re)load and bind.
package net.minecraft.client.renderer.texture;

import java.io.IOException;

import net.minecraft.client.resources.IResourceManager;

public interface ITextureObject {
    void func_110551_a(IResourceManager resourceManager) throws IOException;

    int func_110552_b();
}
