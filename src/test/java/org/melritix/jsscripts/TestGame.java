package org.melritix.jsscripts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The game as the start class runs it, in a folder of its own under target/, with an operator and a guest. */
public final class TestGame {
    /**
     * Static fields start in this order, so DIR and SCRIPTS exist before the server starts in DIR.
     * Each test run gets a new folder, shared by all its tests.
     */
    public static final Path DIR = newDir();
    public static final Path SCRIPTS = DIR.resolve("config/jsscripts/scripts");
    public static MinecraftServer server = Main.start(DIR, "Dev", "Guest");

    private static Path newDir() {
        try {
            Files.createDirectories(Path.of("target"));
            return Files.createTempDirectory(Path.of("target"), "game");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Replaces the server in place; callers read the field each time, so they see the new one.
     */
    public static void restart() {
        server = Main.start(DIR, "Dev", "Guest");
    }

    public static ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    /**
     * The path is relative to the scripts folder; missing folders are made and an existing file is
     * overwritten.
     */
    public static void script(String path, String code) throws IOException {
        Files.createDirectories(SCRIPTS.resolve(path).getParent());
        Files.writeString(SCRIPTS.resolve(path), code);
    }

    /** A command line typed by the player, or by the console when player is null. */
    public static String command(String player, String line) {
        var source = player == null ? server.createCommandSourceStack() : player(player).createCommandSourceStack();
        return capture(() -> server.getCommands().performPrefixedCommand(source, line));
    }

    public static String ticks(int count) {
        return capture(() -> {
            for (int i = 0; i < count; i++) server.tickServer();
        });
    }

    /** Clicks the first widget of the open screen with that label, then lets the server answer. */
    public static String click(String label) {
        var screen = Minecraft.getInstance().screen;
        // The label must match exactly; if no widget has it, NoSuchElementException is thrown.
        AbstractWidget widget = screen.children().stream().filter(w -> w.getMessage().text().equals(label)).findFirst().orElseThrow();
        return capture(() -> {
            screen.mouseClicked(new MouseButtonEvent(widget.getX() + 1, widget.getY() + 1), false);
            for (int i = 0; i < 2; i++) server.tickServer();
        });
    }

    /** What the game printed while the action ran: the stand-in's chat, screen and world lines and the mod's log. */
    public static String capture(Runnable action) {
        // Output and error go to one buffer so their order is kept. Both are restored even if the
        // action throws, and the text is echoed to the real output.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream both = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        System.setOut(both);
        System.setErr(both);
        try {
            action.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        out.print(buffer.toString(StandardCharsets.UTF_8));
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
