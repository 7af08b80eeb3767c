// Stand-in for Forge 1.8.9: client-side FML facts.
package net.minecraftforge.fml.client;

public class FMLClientHandler {
    private static final FMLClientHandler INSTANCE = new FMLClientHandler();

    public static FMLClientHandler instance() {
        return INSTANCE;
    }

    /** OptiFine is present when its main class is on the class path. */
    public boolean hasOptifine() {
        try {
            Class.forName("optifine.OptiFineForgeTweaker", false, getClass().getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
