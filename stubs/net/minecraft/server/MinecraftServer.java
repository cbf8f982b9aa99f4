// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer implements CommandSource {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Commands commands = new Commands(Commands.CommandSelection.INTEGRATED);
    private final PlayerList playerList = new PlayerList(this);
    /**
     * One empty level made with the server, unlike Minecraft's levels loaded from the world save.
     */
    private final ServerLevel overworld = new ServerLevel();
    private int tickCount;

    public int getTickCount() { return tickCount; }
    public Commands getCommands() { return commands; }
    public PlayerList getPlayerList() { return playerList; }
    public ServerLevel overworld() { return overworld; }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tickServer() {
        tickCount++;
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ServerTickEvents.END_SERVER_TICK.fire(listener -> listener.onEndTick(this));
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }

    @Override
    public void sendSystemMessage(Component message) {
        // Prints to standard output, where Minecraft sends server messages to its logger.
        System.out.println("[Server] " + message.text());
    }
}
