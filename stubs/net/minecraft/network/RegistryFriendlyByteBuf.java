// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(byte[] bytes) {
        super(bytes);
    }
}
