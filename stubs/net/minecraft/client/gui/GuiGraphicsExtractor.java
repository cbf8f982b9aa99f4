// Stand-in of Minecraft, so that the mod runs here without the game: it draws nothing and keeps the texts it was given.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphicsExtractor {
    public final List<String> texts = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {}

    public void disableScissor() {}
}
