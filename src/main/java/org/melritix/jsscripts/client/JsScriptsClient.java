/*
 * Client entry point: it registers the handlers that turn the server's payloads into screen
 * changes.
 */
package org.melritix.jsscripts.client;

import net.fabricmc.api.ClientModInitializer;

import org.melritix.jsscripts.networking.JsSNetworkingClient;

public final class JsScriptsClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        JsSNetworkingClient.registerReceivers();
    }
}
