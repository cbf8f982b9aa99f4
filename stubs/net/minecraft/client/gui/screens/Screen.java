// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    /** Lays the widgets out anew and prints them, the stand-in's only view of a screen. */
    protected void rebuildWidgets() {
        clearWidgets();
        init();
        StringBuilder view = new StringBuilder("[Screen] " + getClass().getSimpleName() + " " + title.text() + ":");
        children.forEach(widget -> view.append(" [").append(widget.getMessage().text()).append(']'));
        System.out.println(view);
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        children.clear();
        focused = null;
    }

    public List<AbstractWidget> children() { return children; }

    /**
     * Focuses and clicks the first widget under the pointer in list order, ignoring the button,
     * while Minecraft also checks the button and starts dragging.
     */
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        for (AbstractWidget widget : List.copyOf(children)) {
            if (widget.isMouseOver(click.x(), click.y())) {
                focused = widget;
                widget.onClick();
                return true;
            }
        }
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        // Closes on this key every time, while Minecraft's Screen first asks shouldCloseOnEsc.
        if (event.key() == 256) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void extractBackground(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float partialTick) {}

    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : children) widget.extractRenderState(ctx, mouseX, mouseY, partialTick);
    }

    /**
     * These ignore their input and return false, whereas Minecraft's Screen passes them on to its
     * children.
     */
    public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) { return false; }

    public boolean mouseReleased(MouseButtonEvent click) { return false; }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }

    public boolean isPauseScreen() { return true; }
}
