// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.server.level;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel {
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public BlockState getBlockState(BlockPos pos) {
        // Unset positions read as air, with no terrain or chunk loading behind them.
        return blocks.getOrDefault(pos, BuiltInRegistries.BLOCK.getValue(Identifier.parse("air")).defaultBlockState());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        System.out.println("[World] " + state.block().id() + " at " + pos.x() + " " + pos.y() + " " + pos.z());
        // Always true with no neighbour updates, whereas Minecraft may refuse the change and
        // return false.
        return true;
    }

    public Iterable<Entity> getAllEntities() { return entities; }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        System.out.println("[World] " + entity.getClass().getSimpleName() + " at " + entity.getX() + " " + entity.getY() + " " + entity.getZ());
        return true;
    }

    public int sendParticles(SimpleParticleType type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        System.out.println("[World] " + count + " " + type.id() + " particles at " + x + " " + y + " " + z);
        // Returns the count asked for, while Minecraft returns how many players received the
        // particles.
        return count;
    }

    public void playSound(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) {
        System.out.println("[World] sound " + sound.location() + " at " + x + " " + y + " " + z + ", volume " + volume + ", pitch " + pitch);
    }
}
