// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {}
