/*
 * Checks that listing a folder puts subfolders before scripts, that deleting a folder removes what
 * it holds, and that missing folders and scripts give an empty list and null.
 */
package org.melritix.jsscripts.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.melritix.jsscripts.TestGame.script;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.melritix.jsscripts.util.JsSStorage.Entry;

class JsSStorageTest {

    @Test
    void listsFoldersFirstAndDeletesAFolderWithAllItHolds() throws Exception {
        script("order/a.js", "");
        script("order/z/inner/x.js", "");
        // z is listed before a.js even though it sorts after it, because folders come first.
        assertEquals(List.of(new Entry("order/z", true), new Entry("order/a.js", false)), JsSStorage.list("order"));
        JsSStorage.deleteEntry("order/z", true);
        assertEquals(List.of(new Entry("order/a.js", false)), JsSStorage.list("order"));
        assertEquals(List.of(), JsSStorage.list("nowhere"));
        assertNull(JsSStorage.loadScript("order/none.js"));
    }
}
