// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public class ParticleType {
    private final Identifier id;

    public ParticleType(Identifier id) {
        this.id = id;
    }

    public Identifier id() { return id; }
}
