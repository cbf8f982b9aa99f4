/*
 * Checks the payloads exchanged between client and server: each one encodes and decodes to an
 * equal value only in the direction it is registered for. It also checks that the receivers change
 * nothing when the sender is not an operator.
 */
package org.melritix.jsscripts.networking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.melritix.jsscripts.networking.JsSNetworking.*;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.junit.jupiter.api.Test;
import org.melritix.jsscripts.TestGame;
import org.melritix.jsscripts.systems.ScriptManager;

class JsSNetworkingTest {

    @Test
    void everyPayloadIsRegisteredForItsDirectionAndReadsBackTheSame() {
        // Touching TestGame.server makes sure the game is started before any payload is sent.
        assertNotNull(TestGame.server);
        // The ü and the newline check that text keeps its characters on the round trip.
        List<CustomPacketPayload> toServer = List.of(new RequestList("d"), new SaveScript("d/a.js", "log('ü');\n"),
                new DeleteEntry("d", true), new OpenEditorRequest("p"), new RunScript("p"), new StopScript("p"),
                new ToggleAuto("p"), new RequestEditorData("p"));
        List<CustomPacketPayload> toClient = List.of(new OpenMenu(""), new OpenEditor("p", "c"), new ScriptStarted("p"),
                new ScriptStopped("p"), new EditorDataResponse(List.of("a", "b"), "Line 1: x"),
                new ScriptsList("d", List.of(new ScriptEntry("d/a.js", false, true, false), new ScriptEntry("d/e", true, false, true))));
        for (CustomPacketPayload payload : toServer) {
            // transfer encodes and decodes through the codec registered for that direction; a
            // payload from the other direction throws IllegalArgumentException.
            assertEquals(payload, PayloadTypeRegistry.playC2S().transfer(payload));
            assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.playS2C().transfer(payload));
        }
        for (CustomPacketPayload payload : toClient) {
            assertEquals(payload, PayloadTypeRegistry.playS2C().transfer(payload));
            assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.playC2S().transfer(payload));
        }
    }

    @Test
    void receiversDoNothingForAPlayerWhoIsNotAnOperator() throws Exception {
        TestGame.script("kept.js", "log('kept ran');");
        for (CustomPacketPayload payload : List.of(new SaveScript("guest.js", ""), new RunScript("kept.js"),
                new ToggleAuto("kept.js"), new DeleteEntry("kept.js", false))) {
            // Guest is not an operator, so none of these may save, run, toggle or delete anything.
            ServerPlayNetworking.receive(TestGame.player("Guest"), payload);
        }
        // A tick lets anything the receivers queued run before the checks.
        String out = TestGame.ticks(1);
        assertFalse(out.contains("kept ran") || ScriptManager.isAuto("kept.js"), out);
        assertFalse(Files.exists(TestGame.SCRIPTS.resolve("guest.js")));
        assertTrue(Files.exists(TestGame.SCRIPTS.resolve("kept.js")));
    }
}
