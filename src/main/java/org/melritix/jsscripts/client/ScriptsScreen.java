/*
 * A paged browser for one folder of server-side scripts. The constructor asks the server for the
 * folder's listing, and the screen stays empty until the reply reaches receiveList. receiveList
 * stores the entries and rebuilds the widgets, and init then lays out one row per entry on the
 * current page. Apart from the page arrows, every button only sends a request. The list changes
 * only when the server answers, and refresh asks again for the same folder.
 */
package org.melritix.jsscripts.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.melritix.jsscripts.networking.JsSNetworking.ScriptEntry;
import org.melritix.jsscripts.networking.JsSNetworkingClient;

public class ScriptsScreen extends Screen {

    private static final int ROW_HEIGHT = 22;
    private static final int LIST_TOP = 30;

    /**
     * Folder relative to the scripts root, using '/' separators; the empty string is the root
     * itself, which is why no Up button is shown for it.
     */
    private String directory;
    private List<ScriptEntry> entries = List.of();
    private int page = 0;
    private EditBox nameBox;

    public ScriptsScreen() {
        this("");
    }

    public ScriptsScreen(String directory) {
        super(Component.literal("Scripts"));
        this.directory = directory;
        JsSNetworkingClient.requestList(directory);
    }

    @Override
    protected void init() {
        if (!directory.isEmpty()) {
            // The parent is everything before the last slash: "a/b" gives "a", and "a" gives the
            // root "".
            String parent = directory.contains("/") ? directory.substring(0, directory.lastIndexOf('/')) : "";
            addRenderableWidget(Button.builder(Component.literal("Up"), b -> JsSNetworkingClient.requestList(parent)).bounds(5, 5, 40, 20).build());
        }

        // rebuildWidgets clears every widget and calls init again, so the text typed so far is
        // copied from the old box before a new box replaces it; on the first init there is no box
        // yet.
        String typedName = nameBox != null ? nameBox.getValue() : "";
        nameBox = addRenderableWidget(new EditBox(font, width - 190, 5, 120, 20, Component.literal("Script name")));
        nameBox.setValue(typedName);
        addRenderableWidget(Button.builder(Component.literal("New"), b -> createScript()).bounds(width - 65, 5, 60, 20).build());

        // Counts how many rows fit between the list top and a 30-pixel footer, with at least one.
        // At height 240 that is (240-30-30)/22 = 8 rows, and 17 entries then make (17+7)/8 = 3
        // pages.
        int rows = Math.max(1, (height - LIST_TOP - 30) / ROW_HEIGHT);
        int pages = Math.max(1, (entries.size() + rows - 1) / rows);
        // Clamps the page after the list shrinks or the window is resized, so the loop below never
        // starts past the last entry.
        page = Math.min(page, pages - 1);

        for (int i = page * rows; i < Math.min(entries.size(), (page + 1) * rows); i++) {
            ScriptEntry entry = entries.get(i);
            int y = LIST_TOP + (i - page * rows) * ROW_HEIGHT;
            // Only the last path segment is shown; the full relative path stays in the entry and
            // is what every request sends.
            String name = entry.path().substring(entry.path().lastIndexOf('/') + 1);

            if (entry.directory()) {
                addRenderableWidget(Button.builder(Component.literal(name + "/"), b -> JsSNetworkingClient.requestList(entry.path())).bounds(5, y, 200, 20).build());
            } else {
                addRenderableWidget(Button.builder(Component.literal(name), b -> JsSNetworkingClient.openEditor(entry.path())).bounds(5, y, 200, 20).build());
                // Both the label and the action come from the running flag of the last listing.
                // The row is updated only when a ScriptStarted or ScriptStopped payload makes the
                // client call refresh.
                addRenderableWidget(Button.builder(Component.literal(entry.running() ? "Stop" : "Run"), b -> {
                    if (entry.running()) JsSNetworkingClient.stopScript(entry.path());
                    else JsSNetworkingClient.runScript(entry.path());
                }).bounds(210, y, 50, 20).build());
                addRenderableWidget(Button.builder(Component.literal(entry.auto() ? "Auto: ON" : "Auto: OFF"), b -> JsSNetworkingClient.toggleAuto(entry.path())).bounds(265, y, 70, 20).build());
            }
            addRenderableWidget(Button.builder(Component.literal("Delete"), b -> JsSNetworkingClient.deleteEntry(entry.path(), entry.directory())).bounds(340, y, 50, 20).build());
        }

        if (page > 0) {
            addRenderableWidget(Button.builder(Component.literal("<"), b -> { page--; rebuildWidgets(); }).bounds(5, height - 25, 20, 20).build());
        }
        if (page < pages - 1) {
            addRenderableWidget(Button.builder(Component.literal(">"), b -> { page++; rebuildWidgets(); }).bounds(30, height - 25, 20, 20).build());
        }
    }

    private void createScript() {
        String name = nameBox.getValue().trim();
        if (name.isEmpty()) return;
        // Adds .js when it is missing, so "foo" in folder "a" becomes "a/foo.js". Nothing is
        // created locally; the path only goes out as an editor request.
        if (!name.endsWith(".js")) name += ".js";
        JsSNetworkingClient.openEditor(directory.isEmpty() ? name : directory + "/" + name);
    }

    public void receiveList(String directory, List<ScriptEntry> entries) {
        // The page goes back to the first only when the folder changes, so refreshing the same
        // folder keeps the current page.
        if (!directory.equals(this.directory)) page = 0;
        this.directory = directory;
        this.entries = entries;
        rebuildWidgets();
    }

    public void refresh() {
        JsSNetworkingClient.requestList(directory);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(ctx, mouseX, mouseY, partialTick);
        // The current folder is drawn at x 50, just right of the Up button, with a leading slash,
        // so the root shows as "/".
        ctx.text(font, "/" + directory, 50, 11, 0xFFFFFFFF, false);
    }
}
