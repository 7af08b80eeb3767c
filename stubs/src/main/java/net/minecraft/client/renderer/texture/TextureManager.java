// Stand-in for Minecraft 1.8.9: loads, binds and frees textures by resource location.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.util.ResourceLocation;

import org.apache.logging.log4j.LogManager;

public class TextureManager {
    private final Map<ResourceLocation, ITextureObject> textures = new HashMap<ResourceLocation, ITextureObject>();
    private final Map<String, Integer> dynamicCounts = new HashMap<String, Integer>();
    private final IResourceManager resourceManager;

    public TextureManager(IResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /** Binds the texture, reading it from the resources on first use. */
    public void func_110577_a(ResourceLocation location) {
        ITextureObject texture = textures.get(location);
        if (texture == null) {
            texture = new SimpleTexture(location);
            func_110579_a(location, texture);
        }
        GlStateManager.func_179144_i(texture.func_110552_b());
    }

    public boolean func_110579_a(ResourceLocation location, ITextureObject texture) {
        boolean loaded = true;
        try {
            texture.func_110551_a(resourceManager);
        } catch (IOException e) {
            LogManager.getLogger().warn("Failed to load texture: {}", location, e);
            // On failure Minecraft stores its missing-texture pattern under the location instead,
            // while this stub stores the texture that failed to load.
            loaded = false;
        }
        textures.put(location, texture);
        return loaded;
    }

    /** Registers a dynamic texture under "dynamic/<name>_<n>". */
    public ResourceLocation func_110578_a(String name, DynamicTexture texture) {
        Integer count = dynamicCounts.get(name);
        count = count == null ? 1 : count + 1;
        dynamicCounts.put(name, count);
        ResourceLocation location = new ResourceLocation(String.format("dynamic/%s_%d", name, count));
        func_110579_a(location, texture);
        return location;
    }

    public void func_147645_c(ResourceLocation location) {
        ITextureObject texture = textures.remove(location);
        if (texture != null) {
            TextureUtil.func_147942_a(texture.func_110552_b());
        }
    }

    /** Reloads every texture, as after a resource pack change. */
    public void func_110549_a(IResourceManager manager) {
        for (Map.Entry<ResourceLocation, ITextureObject> entry : textures.entrySet()) {
            func_110579_a(entry.getKey(), entry.getValue());
        }
    }
}
