/*
 * Checks each object the scripts can call (timers, Server, Player, World, Events) and how errors
 * are reported, by writing a script, running it as Dev and reading the printed lines or the world
 * state afterwards. Timer tests count server ticks exactly, so each assertion covers a known range
 * of ticks after launch. Scripts that leave listeners behind are stopped at the end of their test.
 */
package org.melritix.jsscripts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.melritix.jsscripts.TestGame.*;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LightningBolt;

import org.junit.jupiter.api.Test;

class ScriptApiTest {

    /**
     * Writes the script, then runs it as Dev, returning the reply together with anything the
     * script printed while it launched.
     */
    private static String run(String name, String code) throws Exception {
        script(name, code);
        return command("Dev", "jsscripts run " + name);
    }

    @Test
    void timersFireAfterTheirTicksAndIntervalsRepeatUntilCleared() throws Exception {
        // Timeout is due at tick 3 and the interval every 2 ticks; it clears itself on its second
        // run.
        run("timers.js", "setTimeout(function() { log('once'); }, 3);\n"
                + "var n = 0; var id = setInterval(function() { n++; log('every ' + n); if (n == 2) clearInterval(id); }, 2);");
        // Tick 1: nothing is due yet.
        String first = ticks(1);
        assertFalse(first.contains("once") || first.contains("every"), first);
        // Ticks 2 and 3: the interval fires at 2 ("every 1") and the timeout at 3 ("once").
        String out = ticks(2);
        assertTrue(out.contains("[JsScripts] every 1") && out.contains("[JsScripts] once"), out);
        // Ticks 4 and 5: "every 2" at tick 4, after which the interval clears itself, so the next
        // six ticks print nothing.
        assertTrue(ticks(2).contains("every 2"));
        assertFalse(ticks(6).contains("every"));
        // Both timeouts are due on the same tick; the first clears the second, and the second must
        // not run even though it was already due.
        run("same.js", "var b; setTimeout(function() { clearTimeout(b); }, 1); b = setTimeout(function() { log('cleared ran'); }, 1);");
        assertFalse(ticks(1).contains("cleared ran"));
    }

    @Test
    void serverApiRunsCommandsAsTheConsoleAndBroadcasts() throws Exception {
        // Server.runCommand runs as the console, which is why the missing-script error carries the
        // [Server] prefix.
        String out = run("server.js", "Server.runCommand('jsscripts run none.js'); Server.broadcast('hello all');\n"
                + "log(Server.getPlayers().size() + ' ' + Server.getPlayer('Guest').getScoreboardName());");
        assertTrue(out.contains("[Server] Error: Script 'none.js' not found!"), out);
        assertTrue(out.contains("[Chat -> Dev] hello all") && out.contains("[Chat -> Guest] hello all"), out);
        // getPlayers must match the server's own player list in size.
        assertTrue(out.contains("[JsScripts] " + server.getPlayerList().getPlayers().size() + " Guest"), out);
    }

    @Test
    void playerApiMovesGivesAndShows() throws Exception {
        ServerPlayer guest = player("Guest");
        // The unknown item id gives nothing, so the diamonds land in slot 0; sendTitle takes
        // fade-in, stay and fade-out ticks in that order.
        String out = run("player.js", "Player.teleport('Guest', 5, 80, -3); var p = Player.getPos('Guest'); log(p[0] + ',' + p[1] + ',' + p[2]);\n"
                + "Player.giveItem('Guest', 'minecraft:nothing', 1); Player.giveItem('Guest', 'minecraft:diamond', 4);\n"
                + "Player.sendActionBar('Guest', 'bar'); Player.sendTitle('Guest', 'Big', 'small', 5, 30, 5);");
        assertEquals(80, guest.getY());
        assertTrue(out.contains("[JsScripts] 5,80,-3"), out);
        assertEquals("minecraft:diamond", guest.getInventory().getItem(0).item().id().toString());
        assertEquals(4, guest.getInventory().getItem(0).count());
        assertTrue(out.contains("[Action bar -> Guest] bar"), out);
        assertTrue(out.contains("[Title times -> Guest] 5 30 5") && out.contains("[Subtitle -> Guest] small") && out.contains("[Title -> Guest] Big"), out);
    }

    @Test
    void worldApiSetsBlocksStrikesAndShows() throws Exception {
        var level = server.overworld();
        String out = run("world.js", "World.setBlock(1, 64, 2, 'minecraft:stone'); World.setBlock(1, 64, 2, 'minecraft:nothing');\n"
                + "World.setBlock(3, 64, 2, 'minecraft:stone'); World.setBlock(3, 64, 2, 'minecraft:air'); World.setBlock(-1.5, 64, 2.5, 'minecraft:stone');\n"
                + "World.strikeLightning(7, 65, 8); World.spawnParticle('minecraft:flame', 1, 2, 3, 5, 0, 0, 0, 0.1);\n"
                + "World.spawnParticle('minecraft:dust', 1, 2, 3, 5, 0, 0, 0, 0.1); World.playSound('minecraft:entity.player.levelup', 1, 2, 3, 1, 1);");
        // Setting an unknown block id leaves the stone from the call before it in place.
        assertEquals("minecraft:stone", level.getBlockState(new BlockPos(1, 64, 2)).block().id().toString());
        assertEquals("minecraft:air", level.getBlockState(new BlockPos(3, 64, 2)).block().id().toString());
        // Setting air prints a [World] line with the block and its whole coordinates.
        assertTrue(out.contains("[World] minecraft:air at 3 64 2"), out);
        // Fractional coordinates are floored: -1.5 becomes -2 and 2.5 becomes 2, where truncation
        // would have given -1.
        assertEquals("minecraft:stone", level.getBlockState(new BlockPos(-2, 64, 2)).block().id().toString());
        boolean struck = false;
        // Looks for a lightning bolt at x 7, z 8 among all entities of the overworld.
        for (var entity : level.getAllEntities()) struck |= entity instanceof LightningBolt && entity.getX() == 7 && entity.getZ() == 8;
        assertTrue(struck);
        // The flame call prints a line with its count and the coordinates as doubles; the dust
        // call prints none.
        assertTrue(out.contains("[World] 5 minecraft:flame particles at 1.0 2.0 3.0") && !out.contains("dust"), out);
        assertTrue(out.contains("[World] sound minecraft:entity.player.levelup at 1.0 2.0 3.0"), out);
    }

    @Test
    void joinListenersGetThePlayersName() throws Exception {
        run("join.js", "Events.onJoin(function(name) { log('welcome ' + name); });");
        // Placing a new player fires the listener with that player's name.
        String out = capture(() -> server.getPlayerList().placeNewPlayer(new ServerPlayer(server, "Alex", false)));
        assertTrue(out.contains("[JsScripts] welcome Alex"), out);
        // The listener is stopped so it does not print during other tests' joins.
        command("Dev", "jsscripts stop join.js");
    }

    @Test
    void launchAndCallbackErrorsAreKeptWithTheirLine() throws Exception {
        String launch = run("broken.js", "var a = 1;\nvar b = ;");
        assertTrue(launch.contains("[JsScripts] Launch error in broken.js -> Line 2: "), launch);
        // A runtime error inside a callback is reported when the tick runs it, with the line in
        // the file where it was thrown (2 here).
        run("throws.js", "setTimeout(function() {\n  missing();\n}, 1);");
        // Tick 1 is when the one-tick timeout runs and throws.
        assertTrue(ticks(1).contains("[JsScripts] Callback error in throws.js -> Line 2: "));
    }
}
