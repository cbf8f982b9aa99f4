// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y) {}
