// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.network.protocol;

public interface Packet {
}
