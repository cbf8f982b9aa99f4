/*
 * Handles the script-editor packets a client sends. Each receiver moves its work onto the server
 * thread, checks that the sender holds gamemaster permission, and then reads or changes stored
 * scripts through JsSStorage, or starts and stops them through ScriptManager and ScriptEngine.
 * Senders without permission get no reply. Saving, deleting and toggling auto reply with a fresh
 * listing of the affected entry's parent folder, built by sendList, so the client view follows
 * each change. The other handlers reply with a single dedicated packet.
 */
package org.melritix.jsscripts.networking;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

import org.melritix.jsscripts.systems.ScriptEngine;
import org.melritix.jsscripts.systems.ScriptManager;
import org.melritix.jsscripts.util.JsSStorage;

public final class JsSNetworkingServer {

    /**
     * Registers one global receiver per request type. Each handler is wrapped in server().execute,
     * so storage and engine calls run on the server thread rather than on the thread that decoded
     * the packet.
     */
    public static void registerReceivers() {
        // Liste der Scripts anfordern
        ServerPlayNetworking.registerGlobalReceiver(JsSNetworking.RequestList.TYPE, (p, c) ->
                c.server().execute(() -> {
                    // A list request names its directory directly, so extractDir is not needed
                    // here.
                    if (isGamemaster(c.player())) sendList(c.player(), p.directory());
                }));

        // Ein Script speichern
        ServerPlayNetworking.registerGlobalReceiver(JsSNetworking.SaveScript.TYPE, (p, c) ->
                c.server().execute(() -> {
                    if (!isGamemaster(c.player())) return;
                    JsSStorage.saveScript(p.path(), p.code());
                    // Lists the folder that contains the saved file: saving 'games/intro.js' sends
                    // the listing of 'games'.
                    sendList(c.player(), extractDir(p.path()));
                }));

        // Datei oder Ordner löschen
        ServerPlayNetworking.registerGlobalReceiver(JsSNetworking.DeleteEntry.TYPE, (p, c) ->
                c.server().execute(() -> {
                    if (!isGamemaster(c.player())) return;
                    JsSStorage.deleteEntry(p.path(), p.directory());
                    sendList(c.player(), extractDir(p.path()));
                }));

        // Editor für ein bestimmtes Script öffnen
        ServerPlayNetworking.registerGlobalReceiver(JsSNetworking.OpenEditorRequest.TYPE, (p, c) ->
                c.server().execute(() -> {
                    if (!isGamemaster(c.player())) return;
                    String content = JsSStorage.loadScript(p.path());
                    // When loadScript cannot find the script it returns null, and the editor opens
                    // empty instead.
                    ServerPlayNetworking.send(c.player(), new JsSNetworking.OpenEditor(p.path(), content != null ? content : ""));
                }));

        // Skript ausführen
        ServerPlayNetworking.registerGlobalReceiver(JsSNetworking.RunScript.TYPE, (p, c) ->
                c.server().execute(() -> {
                    if (!isGamemaster(c.player())) return;
                    String path = p.path();
                    String code = JsSStorage.loadScript(path);
                    // With nothing loaded for the path, the request is dropped silently and no
                    // ScriptStarted reply is sent.
                    if (code == null) return;

                    ScriptManager.run(path, code);
                    ServerPlayNetworking.send(c.player(), new JsSNetworking.ScriptStarted(path));
                }));

        // Skript stoppen
        ServerPlayNetworking.registerGlobalReceiver(JsSNetworking.StopScript.TYPE, (p, c) ->
                c.server().execute(() -> {
                    if (!isGamemaster(c.player())) return;
                    ScriptEngine.stop(p.path());
                    ServerPlayNetworking.send(c.player(), new JsSNetworking.ScriptStopped(p.path()));
                }));

        // Auto-Ausführung umschalten
        ServerPlayNetworking.registerGlobalReceiver(JsSNetworking.ToggleAuto.TYPE, (p, c) ->
                c.server().execute(() -> {
                    if (!isGamemaster(c.player())) return;
                    ScriptManager.toggleAuto(p.path());
                    sendList(c.player(), extractDir(p.path()));
                }));

        // Autokomplete Daten und letzten Fehler an den Client senden
        ServerPlayNetworking.registerGlobalReceiver(JsSNetworking.RequestEditorData.TYPE, (p, c) ->
                c.server().execute(() -> {
                    if (!isGamemaster(c.player())) return;
                    List<String> suggestions = ScriptEngine.getAutocompleteSuggestions();
                    // Sends an empty string when no error is recorded for the script.
                    String error = ScriptEngine.scriptErrors.getOrDefault(p.path(), "");
                    ServerPlayNetworking.send(c.player(), new JsSNetworking.EditorDataResponse(suggestions, error));
                }));
    }

    // Wie /jsscripts nur für Operatoren
    private static boolean isGamemaster(ServerPlayer p) {
        // Builds a command source for the player and tests it against the gamemaster permission
        // level.
        return Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(p.createCommandSourceStack());
    }

    // Hilfsmethode um den Verzeichnispfad aus einem vollständigen Dateipfad zu extrahieren
    private static String extractDir(String path) {
        if (path == null || !path.contains("/")) return "";
        // Cuts at the last slash: 'a/b/c.js' gives 'a/b', while 'c.js' (no slash) or null gives
        // the root ''.
        return path.substring(0, path.lastIndexOf('/'));
    }

    // Sendet die aktuelle Dateiliste, Auto-Flags und Laufzustände an den Client
    public static void sendList(ServerPlayer p, String dir) {
        var raw = JsSStorage.list(dir);
        var running = ScriptEngine.getRunningScripts();
        // Keeps directories and files ending in .js in any case ('Test.JS' passes, 'notes.txt'
        // does not). Each entry is then tagged with its auto flag and with whether its path is a
        // key in the engine's running set.
        var out = raw.stream()
                .filter(e -> e.directory() || e.path().toLowerCase().endsWith(".js"))
                .map(e -> new JsSNetworking.ScriptEntry(e.path(), e.directory(), ScriptManager.isAuto(e.path()), running.contains(e.path())))
                .toList();
        // A null directory is sent as '', so the client receives a non-null path.
        ServerPlayNetworking.send(p, new JsSNetworking.ScriptsList(dir != null ? dir : "", out));
    }
}
