/*
 * Tests the script editor screen by writing a script, asking for the editor over the network and
 * then sending keys, characters and mouse events straight to the screen. Results are checked
 * through the file saved by the Save button or through the texts the screen draws. Two server
 * ticks after each request let the server answer before the screen is inspected.
 */
package org.melritix.jsscripts.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.melritix.jsscripts.TestGame.*;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.junit.jupiter.api.Test;
import org.melritix.jsscripts.networking.JsSNetworkingClient;

class JsSEditorScreenTest {

    /**
     * The request goes to the server; two ticks let it answer, and the open screen must then be
     * the editor.
     */
    private static JsSEditorScreen open(String path, String content) throws Exception {
        script(path, content);
        JsSNetworkingClient.openEditor(path);
        ticks(2);
        return assertInstanceOf(JsSEditorScreen.class, Minecraft.getInstance().screen);
    }

    /** Types the text; '\n' is Enter, '\b' Backspace, '\u007f' Delete, '\t' Tab, '<' Left, '^' Home, '$' End. */
    private static void type(JsSEditorScreen editor, String keys) {
        for (char c : keys.toCharArray()) {
            // GLFW key codes: 257 Enter, 259 Backspace, 261 Delete, 258 Tab, 263 Left, 268 Home,
            // 269 End. Any other character is typed as text.
            int key = switch (c) { case '\n' -> 257; case '\b' -> 259; case '\u007f' -> 261; case '\t' -> 258; case '<' -> 263; case '^' -> 268; case '$' -> 269; default -> 0; };
            if (key == 0) editor.charTyped(new CharacterEvent(c));
            else editor.keyPressed(new KeyEvent(key));
        }
    }

    /**
     * Returns every string the screen drew in one frame, in drawing order.
     */
    private static List<String> render(JsSEditorScreen editor) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        editor.extractRenderState(graphics, 0, 0, 0);
        return graphics.texts;
    }

    @Test
    void typingPairsIndentsAndEditsThenSaves() throws Exception {
        JsSEditorScreen editor = open("edit/pairs.js", "");
        // Trace: ( [ " and { are closed automatically and typing the closer steps over it; Enter
        // inside {} indents by four and moves } down; Backspace after y( removes the pair; Home
        // goes to column 0, so Delete removes one space; Left moves to the end of the line above,
        // End stays there, and 2 lands after ";".
        type(editor, "if (a) {\nx = [\"s\"];\ny(\b=1;^\u007f<$2");
        click("Save");
        // Saving writes the file and returns to the script list.
        assertInstanceOf(ScriptsScreen.class, Minecraft.getInstance().screen);
        assertEquals("if (a) {\n    x = [\"s\"];2\n   y=1;\n}", Files.readString(SCRIPTS.resolve("edit/pairs.js")));
    }

    @Test
    void closeAndEscapeLeaveTheFile() throws Exception {
        // Close and Escape (256 below) both return to the list without saving, so the file keeps
        // its "a".
        type(open("edit/keep.js", "a"), "b");
        click("Close");
        assertInstanceOf(ScriptsScreen.class, Minecraft.getInstance().screen);
        JsSEditorScreen editor = open("edit/keep.js", "a");
        type(editor, "9");
        editor.keyPressed(new KeyEvent(256));
        assertInstanceOf(ScriptsScreen.class, Minecraft.getInstance().screen);
        assertEquals("a", Files.readString(SCRIPTS.resolve("edit/keep.js")));
    }

    @Test
    void mouseSelectionIsReplacedByTyping() throws Exception {
        JsSEditorScreen editor = open("edit/select.js", "abcdef");
        // Dragging from x 35 to x 53 on the first line selects "abc", which the typed X replaces.
        editor.mouseClicked(new MouseButtonEvent(35, 30), false);
        editor.mouseDragged(new MouseButtonEvent(53, 30), 18, 0);
        editor.mouseReleased(new MouseButtonEvent(53, 30));
        type(editor, "X");
        click("Save");
        assertEquals("Xdef", Files.readString(SCRIPTS.resolve("edit/select.js")));
    }

    @Test
    void completionFromTheServersListIsAppliedWithTab() throws Exception {
        JsSEditorScreen editor = open("edit/complete.js", "");
        // Tab applies the completion for "setT" from the list the server sent with the editor
        // data.
        type(editor, "setT\t");
        click("Save");
        assertEquals("setTimeout", Files.readString(SCRIPTS.resolve("edit/complete.js")));
    }

    @Test
    void wheelScrollsTheLines() throws Exception {
        // With 60 lines, line number 1 is drawn at first and is gone after scrolling down, while
        // 16 is drawn.
        JsSEditorScreen editor = open("edit/long.js", "x\n".repeat(60));
        assertTrue(render(editor).contains("1"));
        editor.mouseScrolled(100, 100, 0, -10);
        List<String> texts = render(editor);
        assertFalse(texts.contains("1"));
        assertTrue(texts.contains("16"));
    }

    @Test
    void syntaxCheckAndTheLastRunErrorAreShown() throws Exception {
        script("edit/fails.js", "var a = 1;\nmissing();");
        command("Dev", "jsscripts run \"edit/fails.js\"");
        JsSEditorScreen editor = open("edit/fails.js", "var a = 1;\nmissing();");
        List<String> texts = render(editor);
        // At first the last run error counts as the one problem shown.
        assertTrue(texts.contains("✖ 1") && texts.stream().anyMatch(t -> t.startsWith("Line 2: ") && t.contains("missing")), texts.toString());
        type(editor, " ");
        // After an edit, only the syntax check counts: a space leaves valid code, and the stray }
        // below gives one error again.
        assertTrue(render(editor).contains("✔"));
        type(editor, "}");
        assertTrue(render(editor).contains("✖ 1"));
    }
}
