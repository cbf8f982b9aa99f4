// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public record BlockState(Block block) {}
