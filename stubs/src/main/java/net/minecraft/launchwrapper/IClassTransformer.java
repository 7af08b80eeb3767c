// Stand-in for LaunchWrapper (Minecraft 1.8.9): rewrites class bytes as classes are loaded.
package net.minecraft.launchwrapper;

public interface IClassTransformer {
    byte[] transform(String name, String transformedName, byte[] basicClass);
}
