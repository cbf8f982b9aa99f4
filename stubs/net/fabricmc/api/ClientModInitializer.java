// Stand-in of Fabric Loader, so that the mod runs here without the game.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
