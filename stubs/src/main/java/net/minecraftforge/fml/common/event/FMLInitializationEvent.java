// Stand-in for Forge 1.8.9: the init loading stage, sent to each mod's @Mod.EventHandler.
package net.minecraftforge.fml.common.event;

public class FMLInitializationEvent {
}
