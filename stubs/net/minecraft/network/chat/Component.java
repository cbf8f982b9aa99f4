// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.network.chat;

public record Component(String text) {
    public static Component literal(String text) {
        return new Component(text);
    }
}
