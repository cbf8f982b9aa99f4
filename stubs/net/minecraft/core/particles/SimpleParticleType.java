// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public class SimpleParticleType extends ParticleType {
    public SimpleParticleType(Identifier id) {
        super(id);
    }
}
