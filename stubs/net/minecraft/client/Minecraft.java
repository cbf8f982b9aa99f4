// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

public class Minecraft {
    private static Minecraft instance;
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final Font font = new Font();
    private final Window window = new Window();
    public Screen screen;

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public Window getWindow() { return window; }

    public void execute(Runnable task) {
        task.run();
    }

    /**
     * Always gives the screen a fixed 427 by 240 size, not the window's scaled size.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen == null) System.out.println("[Screen] closed");
        else screen.init(this, 427, 240);
    }
}
