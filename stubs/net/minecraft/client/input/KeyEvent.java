// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.client.input;

public record KeyEvent(int key) {}
