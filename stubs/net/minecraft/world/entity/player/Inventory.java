// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ServerPlayer player;
    private final List<ItemStack> items = new ArrayList<>();

    public Inventory(ServerPlayer player) {
        this.player = player;
    }

    public ItemStack getItem(int slot) { return items.get(slot); }

    /**
     * Never merges stacks or fills up, unlike Minecraft's, which returns false when full.
     */
    public boolean add(ItemStack stack) {
        items.add(stack);
        System.out.println("[Inventory -> " + player.getScoreboardName() + "] " + stack.count() + " " + stack.item().id());
        return true;
    }
}
