/*
 * Client-side glue for the payloads. The static senders wrap each request in its payload and send
 * it to the server, and registerReceivers maps each incoming payload to a screen change. Every
 * receiver moves its work onto the client thread with execute before touching screens. Listings,
 * editor data and started or stopped notices are applied only when the matching screen is open;
 * otherwise they are dropped.
 */
package org.melritix.jsscripts.networking;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.melritix.jsscripts.client.JsSEditorScreen;
import org.melritix.jsscripts.client.ScriptsScreen;

public final class JsSNetworkingClient {

    public static void requestList(String directory) { ClientPlayNetworking.send(new JsSNetworking.RequestList(directory)); }
    public static void saveScript(String path, String code) { ClientPlayNetworking.send(new JsSNetworking.SaveScript(path, code)); }
    public static void deleteEntry(String path, boolean directory) { ClientPlayNetworking.send(new JsSNetworking.DeleteEntry(path, directory)); }
    public static void openEditor(String path) { ClientPlayNetworking.send(new JsSNetworking.OpenEditorRequest(path)); }
    public static void runScript(String path) { ClientPlayNetworking.send(new JsSNetworking.RunScript(path)); }
    public static void stopScript(String path) { ClientPlayNetworking.send(new JsSNetworking.StopScript(path)); }
    public static void toggleAuto(String path) { ClientPlayNetworking.send(new JsSNetworking.ToggleAuto(path)); }
    public static void requestEditorData(String path) { ClientPlayNetworking.send(new JsSNetworking.RequestEditorData(path)); }

    public static void registerReceivers() {
        // Opening a ScriptsScreen also sends its first RequestList, so each menu order leads to
        // one more listing round trip.
        ClientPlayNetworking.registerGlobalReceiver(JsSNetworking.OpenMenu.TYPE, (p, c) ->
                c.client().execute(() -> c.client().setScreen(new ScriptsScreen(p.directory()))));

        ClientPlayNetworking.registerGlobalReceiver(JsSNetworking.ScriptsList.TYPE, (p, c) ->
                c.client().execute(() -> {
                    // A listing that arrives after the player has left the screen is ignored. A
                    // listing for a different folder still replaces the one on display.
                    if (c.client().screen instanceof ScriptsScreen screen) screen.receiveList(p.directory(), p.entries());
                }));

        // Replaces any open screen, including the scripts screen, with the editor for that path
        // and content.
        ClientPlayNetworking.registerGlobalReceiver(JsSNetworking.OpenEditor.TYPE, (p, c) ->
                c.client().execute(() -> c.client().setScreen(new JsSEditorScreen(p.path(), p.content()))));

        ClientPlayNetworking.registerGlobalReceiver(JsSNetworking.EditorDataResponse.TYPE, (p, c) ->
                c.client().execute(() -> {
                    if (c.client().screen instanceof JsSEditorScreen editor) editor.receiveEditorData(p.suggestions(), p.error());
                }));

        // The started path is not used; the whole current folder is listed again to update the Run
        // and Stop labels.
        ClientPlayNetworking.registerGlobalReceiver(JsSNetworking.ScriptStarted.TYPE, (p, c) ->
                c.client().execute(() -> {
                    if (c.client().screen instanceof ScriptsScreen screen) screen.refresh();
                }));

        ClientPlayNetworking.registerGlobalReceiver(JsSNetworking.ScriptStopped.TYPE, (p, c) ->
                c.client().execute(() -> {
                    if (c.client().screen instanceof ScriptsScreen screen) screen.refresh();
                }));
    }
}
