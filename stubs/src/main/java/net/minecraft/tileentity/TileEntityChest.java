// Stand-in for Minecraft 1.8.9: a chest's block entity (the stand-in's chests hold nothing).
package net.minecraft.tileentity;

public class TileEntityChest extends TileEntity {
}
