// Stand-in for Minecraft 1.8.9: float trigonometry.
package net.minecraft.util;

public class MathHelper {
    public static float func_76126_a(float value) {
        // Exact, unlike the game's lookup table.
        return (float) Math.sin(value);
    }

    public static float func_76134_b(float value) {
        return (float) Math.cos(value);
    }
}
