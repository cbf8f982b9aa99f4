/*
 * Walks the script list screen with clicks on labeled widgets: opening folders, running, stopping,
 * toggling autorun, deleting, creating and editing scripts, and paging. Each click also runs two
 * server ticks, so the captured text includes the rows the screen redrew after the server's
 * answer. Checks use the row text in the capture and the files under SCRIPTS.
 */
package org.melritix.jsscripts.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.melritix.jsscripts.TestGame.*;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.CharacterEvent;

import org.junit.jupiter.api.Test;

class ScriptsScreenTest {

    @Test
    void browsesRunsTogglesDeletesAndCreates() throws Exception {
        script("browse/a.js", "log('a ran');");
        script("browse/sub/b.js", "");
        command("Dev", "jsscripts gui");
        ticks(1);
        // Folders come before scripts, and each row lists its buttons.
        assertTrue(click("browse/").contains("[sub/] [Delete] [a.js] [Run] [Auto: OFF] [Delete]"));
        String ran = click("Run");
        assertTrue(ran.contains("[JsScripts] a ran") && ran.contains("[a.js] [Stop] [Auto: OFF]"), ran);
        assertTrue(click("Auto: OFF").contains("[a.js] [Stop] [Auto: ON]"));
        assertTrue(click("Stop").contains("[a.js] [Run] [Auto: ON]"));
        // Autorun is switched back off so a later restart does not launch a.js.
        click("Auto: ON");

        assertTrue(click("sub/").contains("[b.js]"));
        assertTrue(click("Up").contains("[sub/]"));
        // click takes the first widget with that label, which here is the Delete of the sub/
        // folder.
        click("Delete");
        assertFalse(Files.exists(SCRIPTS.resolve("browse/sub")));

        // The first New shows a name field; the second creates browse/new.js with .js added and
        // opens it in the editor.
        click("New");
        assertInstanceOf(ScriptsScreen.class, Minecraft.getInstance().screen);
        click("Script name");
        "new".chars().forEach(c -> Minecraft.getInstance().screen.charTyped(new CharacterEvent(c)));
        click("New");
        assertInstanceOf(JsSEditorScreen.class, Minecraft.getInstance().screen);
        click("Save");
        assertTrue(Files.exists(SCRIPTS.resolve("browse/new.js")));

        command("Dev", "jsscripts gui");
        ticks(1);
        click("browse/");
        click("a.js");
        // Clicking a script's name opens it in the editor with the cursor at the start, so the 1
        // goes in front.
        Minecraft.getInstance().screen.charTyped(new CharacterEvent('1'));
        click("Save");
        assertEquals("1log('a ran');", Files.readString(SCRIPTS.resolve("browse/a.js")));
    }

    @Test
    void aLongFolderIsPaged() throws Exception {
        for (int i = 0; i < 10; i++) script("many/s" + i + ".js", "");
        command("Dev", "jsscripts gui");
        ticks(1);
        // Ten scripts do not fit on one page: s8.js is only on the page that > opens.
        assertFalse(click("many/").contains("s8.js"));
        assertTrue(click(">").contains("[s8.js]"));
        assertTrue(click("<").contains("[s0.js]"));
    }
}
