// Stand-in for LaunchWrapper (Minecraft 1.8.9): maps class names between two namings.
package net.minecraft.launchwrapper;

public interface IClassNameTransformer {
    String unmapClassName(String name);

    String remapClassName(String name);
}
