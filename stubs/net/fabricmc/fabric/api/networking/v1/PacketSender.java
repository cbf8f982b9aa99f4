// Stand-in of Fabric API, so that the mod runs here without the game.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
