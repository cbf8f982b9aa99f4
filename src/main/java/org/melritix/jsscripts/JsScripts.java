/*
 * Registers the payload types, the packet receivers and the command as soon as the mod loads. It
 * waits for the server to start before it calls ScriptEngine.init, because init needs the server
 * instance. After that it passes each end of a server tick and each player join to ScriptEngine.
 */
package org.melritix.jsscripts;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.melritix.jsscripts.commands.JsSCommand;
import org.melritix.jsscripts.networking.JsSNetworking;
import org.melritix.jsscripts.networking.JsSNetworkingServer;
import org.melritix.jsscripts.systems.ScriptEngine;
import org.melritix.jsscripts.systems.ScriptManager;

public final class JsScripts implements ModInitializer {

    @Override
    public void onInitialize() {
        JsSNetworking.registerPayloads();
        JsSNetworkingServer.registerReceivers();
        JsSCommand.init();

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            ScriptEngine.init(server);
            // Runs after ScriptEngine.init, so the engine already holds the server by the time the
            // auto scripts start.
            ScriptManager.loadAuto();
            ScriptManager.runAutoScripts();
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> ScriptEngine.tick());
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> ScriptEngine.firePlayerJoin(handler.player));
        System.out.println("[JsScripts] Initialized");
    }
}
