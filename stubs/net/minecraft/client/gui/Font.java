// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.client.gui;

public class Font {
    /**
     * Every character is 6 wide here; Minecraft measures each glyph.
     */
    private static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public String plainSubstrByWidth(String text, int width) {
        return text.substring(0, Math.min(text.length(), width / CHAR_WIDTH));
    }
}
