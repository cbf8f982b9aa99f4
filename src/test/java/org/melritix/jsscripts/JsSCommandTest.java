/*
 * Drives the jsscripts command with TestGame's helpers, which type a line as a named player or as
 * the console (null) and return everything the game printed, and checks that text. All tests share
 * one server and one scripts folder. Tests that leave timers, join listeners or autorun entries
 * behind stop or toggle them before they end, or their output would show up in later tests'
 * captured text.
 */
package org.melritix.jsscripts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.melritix.jsscripts.TestGame.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.melritix.jsscripts.client.ScriptsScreen;

class JsSCommandTest {

    @Test
    void startRunsTheModsHooks() throws Exception {
        // The script prints once at launch, registers a join listener and queues a one-tick
        // timeout, so each hook shows up as its own line.
        script("hooks.js", "log('started'); Events.onJoin(function(n) { log('hello ' + n); }); setTimeout(function() { log('ticked'); }, 1);");
        // Turning autorun on here is what makes the restart below launch the script.
        command("Dev", "jsscripts autorun hooks.js");
        // The new server reuses DIR, so the autorun list saved there brings hooks.js back, and the
        // join listener sees the players placed during start.
        String started = capture(TestGame::restart);
        assertTrue(started.contains("[JsScripts] started"), started);
        assertTrue(started.contains("[JsScripts] hello Dev"), started);
        assertTrue(ticks(1).contains("[JsScripts] ticked"));
        // The second toggle reads OFF, which also clears the entry for later tests; the running
        // copy is then stopped.
        assertTrue(command("Dev", "jsscripts autorun hooks.js").contains("OFF"));
        command("Dev", "jsscripts stop hooks.js");
    }

    @Test
    void runStartsAScriptOrSaysItIsMissing() throws Exception {
        script("hello.js", "log('hi ' + (1 + 1));");
        // The leading slash is accepted, and the script's own output comes back in the same
        // capture as the reply.
        String out = command("Dev", "/jsscripts run hello.js");
        assertTrue(out.contains("[JsScripts] hi 2") && out.contains("Started script: §fhello.js"), out);
        assertTrue(command("Dev", "jsscripts run nope.js").contains("Error: Script 'nope.js' not found!"));
    }

    @Test
    void stopEndsTimersAndJoinListeners() throws Exception {
        script("loop.js", "setInterval(function() { log('loop'); }, 1); Events.onJoin(function(n) { log('joined ' + n); });");
        command("Dev", "jsscripts run loop.js");
        assertTrue(ticks(2).contains("loop"));
        assertTrue(command("Dev", "jsscripts stop loop.js").contains("Stopped script: §floop.js"));
        // Ticks and a late join are checked together, because stop has to remove both the interval
        // and the join listener.
        String after = ticks(3) + capture(() -> server.getPlayerList().placeNewPlayer(new ServerPlayer(server, "Late", false)));
        assertFalse(after.contains("loop") || after.contains("joined"), after);
        // A second stop finds nothing running and says so instead of failing.
        assertTrue(command("Dev", "jsscripts stop loop.js").contains("Script 'loop.js' is not running."));
    }

    @Test
    void autorunTogglesAndIsKeptInTheFile() throws Exception {
        Path file = DIR.resolve("config/jsscripts/autorun.json");
        // §a and §c are the color codes around ON and OFF in the reply.
        assertTrue(command("Dev", "jsscripts autorun auto.js").contains("auto.js §f- §aON"));
        // The list file holds the name as a quoted JSON string, and after the second toggle it is
        // gone entirely.
        assertTrue(Files.readString(file).contains("\"auto.js\""));
        assertTrue(command("Dev", "jsscripts autorun auto.js").contains("§cOFF"));
        assertFalse(Files.readString(file).contains("auto.js"));
    }

    @Test
    void guiOpensForAnOperatorOnly() {
        command("Dev", "jsscripts gui");
        assertInstanceOf(ScriptsScreen.class, Minecraft.getInstance().screen);
        // A null player means the console, which is refused because the screen needs a player.
        assertTrue(command(null, "jsscripts gui").contains("[Server] Only players can open the GUI"));
        // Guest is not an operator, so the command is reported as unknown rather than refused.
        assertTrue(command("Guest", "jsscripts gui").contains("[Chat -> Guest] Unknown or incomplete command"));
    }

    @Test
    void suggestionsNameRootScriptsAndRunningOnes() throws Exception {
        script("sugg.js", "");
        script("suggdir/inner.js", "");
        var dispatcher = server.getCommands().getDispatcher();
        var source = player("Dev").createCommandSourceStack();
        // Only sugg.js matches "sug"; suggdir/inner.js sits in a folder and is not offered as a
        // root script.
        List<String> run = dispatcher.getCompletionSuggestions("jsscripts run sug", source).join().getList();
        assertEquals(List.of("sugg.js"), run);
        command("Dev", "jsscripts run sugg.js");
        // Stop offers the scripts that are running, so sugg.js appears only after it has been run.
        assertTrue(dispatcher.getCompletionSuggestions("jsscripts stop ", source).join().getList().contains("sugg.js"));
        command("Dev", "jsscripts stop sugg.js");
    }
}
