// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;

public class LightningBolt extends Entity {
    public LightningBolt(EntityType<? extends LightningBolt> type, ServerLevel level) {
    }
}
