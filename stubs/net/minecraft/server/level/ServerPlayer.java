// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;

public class ServerPlayer extends Entity implements CommandSource {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final String name;
    private final boolean operator;
    private final Inventory inventory = new Inventory(this);

    public ServerPlayer(MinecraftServer server, String name, boolean operator) {
        this.server = server;
        this.name = name;
        this.operator = operator;
    }

    public String getScoreboardName() { return name; }
    public Inventory getInventory() { return inventory; }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        System.out.println("[World] " + name + " at " + x + " " + y + " " + z);
    }

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        System.out.println((overlay ? "[Action bar -> " : "[Chat -> ") + name + "] " + message.text());
    }

    public CommandSourceStack createCommandSourceStack() {
        // Permission is 4 or 0 from the constructor flag, where Minecraft reads the player's level
        // from the server's operator list.
        return new CommandSourceStack(this, this, operator ? 4 : 0);
    }
}
