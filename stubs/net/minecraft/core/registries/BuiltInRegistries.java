// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    /**
     * Holds only the ids listed here, unlike Minecraft, whose registries cover every vanilla entry
     * and accept mod entries.
     */
    public static final Registry<Item> ITEM = new Registry<>(Item::new, true, "air", "stone", "dirt", "diamond", "oak_planks", "apple");
    public static final Registry<Block> BLOCK = new Registry<>(Block::new, true, "air", "stone", "dirt", "glass", "oak_planks", "gold_block");
    public static final Registry<ParticleType> PARTICLE_TYPE = new Registry<>(
            id -> id.path().equals("dust") ? new ParticleType(id) : new SimpleParticleType(id), false, "flame", "heart", "smoke", "happy_villager", "dust");
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(SoundEvent::new, false,
            "entity.experience_orb.pickup", "entity.player.levelup", "block.note_block.harp", "entity.lightning_bolt.thunder");
}
