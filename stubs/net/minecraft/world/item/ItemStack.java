// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.world.item;

public record ItemStack(Item item, int count) {}
