// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.world.entity;

public record EntityType<T extends Entity>(String id) {
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = new EntityType<>("minecraft:lightning_bolt");
}
