// Stand-in of the game's start, so that the mod runs here without the game: it does the host's part.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Main {
    private static boolean modsLoaded;

    /** Players join by name (the first is an operator, the rest are not); the client plays as the first. */
    public static void main(String[] args) throws Exception {
        // Arguments here are the names of the players who join, unlike the game's own main, which
        // parses launch options; with no arguments, one player named Dev joins.
        MinecraftServer server = start(Path.of("run"), args.length > 0 ? args : new String[]{"Dev"});
        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        Thread ticker = new Thread(() -> {
            try {
                while (true) {
                    server.tickServer();
                    Thread.sleep(50);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "Server thread");
        ticker.setDaemon(true);
        ticker.start();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Unlike the game, each console line until end of input or stop runs as the first player's
        // command on the server thread, and a trailing tab prints suggestions instead.
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            String command = line.startsWith("/") ? line.substring(1) : line;
            if (command.endsWith("\t")) {
                String partial = command.substring(0, command.length() - 1);
                server.execute(() -> System.out.println("[Suggestions] " + server.getCommands().getDispatcher()
                        .getCompletionSuggestions(partial, player.createCommandSourceStack()).join().getList()));
            } else if (!command.isBlank()) {
                server.execute(() -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command));
            }
        }
        CountDownLatch done = new CountDownLatch(1);
        server.execute(done::countDown);
        done.await();
    }

    /** Loads the mods once, starts a server in the game folder, lets the players join and connects the client. */
    public static MinecraftServer start(Path gameDir, String... players) {
        if (!modsLoaded) {
            FabricLoader.getInstance().setGameDir(gameDir);
            FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
            FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
            modsLoaded = true;
        }
        MinecraftServer server = new MinecraftServer();
        ServerLifecycleEvents.SERVER_STARTED.fire(listener -> listener.onServerStarted(server));
        for (int i = 0; i < players.length; i++) {
            server.getPlayerList().placeNewPlayer(new ServerPlayer(server, players[i], i == 0));
        }
        ClientPlayNetworking.connect(server.getPlayerList().getPlayers().get(0));
        return server;
    }
}
