// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public record Item(Identifier id) {}
