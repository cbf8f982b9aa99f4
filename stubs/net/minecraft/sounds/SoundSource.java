// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.sounds;

public enum SoundSource { MASTER }
