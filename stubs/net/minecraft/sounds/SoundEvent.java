// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {}
