/*
 * A full-screen JavaScript editor keeps the script as a list of lines and edits it through key,
 * character and mouse handlers. Those handlers move a caret and an optional selection anchor, and
 * after most edits the whole text is compiled again with Rhino so syntax errors show in the
 * gutter, as row tints and in a floating box. Each frame draws only the rows that are visible,
 * colours tokens with a simple splitter, and draws the caret, the scrollbars and a suggestion
 * popup. The popup's names come in through receiveEditorData after init has requested them. Caret,
 * anchor and the two scroll offsets are shared by every handler, and scrollToCaret is called after
 * edits and moves so the view follows the caret.
 */
package org.melritix.jsscripts.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.melritix.jsscripts.networking.JsSNetworkingClient;

public class JsSEditorScreen extends Screen {

    /**
     * Serves as the screen title, as the Rhino source name, and as the key passed with save and
     * editor-data requests.
     */
    private final String filePath;
    /**
     * One entry per line with no newline characters in it; the constructor and cut both make sure
     * at least one entry exists, so index 0 is always valid.
     */
    private List<String> lines = new ArrayList<>();

    // --- COLOR SCHEME ---
    private static final int COL_BG = 0xFF1E1F22;
    private static final int COL_GUTTER = 0xFF2B2D30;
    private static final int COL_TEXT = 0xFFA9B7C6;
    private static final int COL_KEYWORD = 0xFFCC7832;
    private static final int COL_STRING = 0xFF6A8759;
    private static final int COL_NUMBER = 0xFF6897BB;
    private static final int COL_CARET = 0xFFBBBBBB;
    private static final int COL_SELECTION = 0xFF214283;
    private static final int COL_SCROLLBAR_BG = 0xFF2B2D30;
    private static final int COL_SCROLLBAR_FG = 0xFF4E5254;
    private static final int COL_SCROLLBAR_HOVER = 0xFF5E6264;
    private static final int COL_SUGGESTION_BG = 0xFF252526;
    private static final int COL_SUGGESTION_SEL = 0xFF04395E;
    /**
     * The error box and the error-row tint have alpha below full, so they blend over what is
     * already drawn rather than hiding it.
     */
    private static final int COL_ERR_BG = 0xEE2B2D30;
    private static final int COL_ERR_BORDER = 0xFF990000;

    private static final int COL_LINE_HIGHLIGHT_ERR = 0x44FF0000;

    /**
     * Names received from the server; they fill the suggestion popup and also colour any matching
     * token in drawSyntaxText.
     */
    private final List<String> globalSuggestions = new ArrayList<>();
    
    private record SyntaxError(String message, int line, int column) {}
    /**
     * Cleared and refilled by each checkSyntaxLive run, while receiveEditorData only appends, so a
     * server-side error stays until the next edit triggers a re-check.
     */
    private final List<SyntaxError> currentErrors = new ArrayList<>();
    
    /**
     * Matched against whole tokens produced by the splitter in drawSyntaxText, so "function("
     * still colours "function" because "(" becomes a separate token.
     */
    private static final Set<String> KEYWORDS = Set.of(
            "function", "var", "let", "const", "if", "else", "return",
            "true", "false", "new", "null", "while", "for", "break", "continue",
            "try", "catch", "async", "await"
    );

    /**
     * Pixel rectangle of the editing area below the toolbar; it stays zero until init runs, which
     * is why the constructor only touches text and errors.
     */
    private int editorX, editorY, editorW, editorH;

    // Cursor & Selection
    private int caretLine = 0;
    /**
     * Index into the string of caretLine, from 0 up to that string's length inclusive.
     */
    private int caretCol = 0;
    /**
     * Selection anchor; -1 means none, and the selection runs from the anchor to the caret in
     * either direction.
     */
    private int selStartLine = -1;
    private int selStartCol = -1;

    /**
     * Pixel offsets of the view; vertical content height is lines.size() times LINE_HEIGHT, and
     * the scroll handlers clamp both offsets to the range from 0 to their maximum.
     */
    private double scrollY = 0;
    private double scrollX = 0;

    /**
     * Used both to draw rows and to map a mouse y back to a row, so the two always agree.
     */
    private static final int LINE_HEIGHT = 10;
    private static final int GUTTER_WIDTH = 30;
    /**
     * Width of the vertical bar and height of the horizontal bar; every view size subtracts it.
     */
    private static final int SCROLLBAR_SIZE = 12;

    private boolean showSuggestions = false;
    private List<String> currentSuggestions = new ArrayList<>();
    private int suggestionIndex = 0;
    /**
     * Screen position below the caret, recomputed each frame while the caret row is visible.
     */
    private int suggestionX = 0;
    private int suggestionY = 0;
    /**
     * Drag modes set in mouseClicked and reset in mouseReleased; mouseDragged checks them in this
     * order.
     */
    private boolean isDraggingVScroll = false;
    private boolean isDraggingHScroll = false;
    private boolean isSelecting = false;

    public JsSEditorScreen(String filePath, String content) {
        super(Component.literal(filePath));
        this.filePath = filePath;
        if (content != null && !content.isEmpty()) {
            // Split limit -1 keeps trailing empty strings, so "a\n" gives ["a", ""] and Save
            // rejoins it to exactly the same text.
            this.lines = new ArrayList<>(Arrays.asList(content.split("\n", -1)));
        } else {
            // Null or empty content still gives one empty line so caret indexing works.
            this.lines.add("");
        }
        // Safe to call before init because it reads only lines and filePath.
        checkSyntaxLive();
    }

    @Override
    protected void init() {
        // Toolbar strip above the editor; both buttons sit inside it at y 2 with height 20.
        int toolbarHeight = 25;
        this.editorX = 0;
        this.editorY = toolbarHeight;
        this.editorW = this.width;
        this.editorH = this.height - toolbarHeight;

        this.addRenderableWidget(Button.builder(Component.literal("Save"), b -> {
            // Rejoining with "\n" reverses the constructor's split; the screen then switches away
            // without waiting for any reply.
            JsSNetworkingClient.saveScript(filePath, String.join("\n", lines));
            if (minecraft != null) minecraft.setScreen(new ScriptsScreen());
        }).bounds(5, 2, 50, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("Close"), b -> {
            if (minecraft != null) minecraft.setScreen(new ScriptsScreen());
        }).bounds(60, 2, 50, 20).build());

        // Requests the suggestion list and the server-side error text for this file;
        // receiveEditorData is the method that accepts those two values.
        JsSNetworkingClient.requestEditorData(filePath);
    }

    public void receiveEditorData(List<String> suggestions, String errorText) {
        globalSuggestions.clear();
        globalSuggestions.addAll(suggestions);
        Matcher m = Pattern.compile("Line (-?\\d+): (.*)", Pattern.DOTALL).matcher(errorText);
        // matches() needs the whole text to fit the pattern, so a line prefix in the middle of the
        // text is not picked up.
        if (m.matches()) currentErrors.add(new SyntaxError(m.group(2), Integer.parseInt(m.group(1)), 0));
        else if (!errorText.isEmpty()) currentErrors.add(new SyntaxError(errorText, 0, 0));
    }

    /**
     * Compiles the whole document without running it and collects the errors Rhino reports; this
     * runs after most edits, so the error list and the tints always describe the current text.
     */
    private void checkSyntaxLive() {
        currentErrors.clear();
        String fullCode = String.join("\n", lines);
        // Context.enter must be balanced by Context.exit on this thread, which the finally block
        // guarantees even when compilation throws.
        Context cx = Context.enter();
        try {
            // Level -1 selects Rhino's interpreted mode, so no bytecode is generated just to check
            // syntax.
            cx.setOptimizationLevel(-1);
            cx.setErrorReporter(new ErrorReporter() {
                @Override
                public void warning(String message, String sourceName, int line, String lineSource, int lineOffset) {}

                @Override
                public void error(String message, String sourceName, int line, String lineSource, int lineOffset) {
                    // Records every reported error with its 1-based line and its offset inside the
                    // line.
                    currentErrors.add(new SyntaxError(message, line, lineOffset));
                }

                @Override
                public EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource, int lineOffset) {
                    // Returned rather than thrown; Rhino throws it itself, and the catch below
                    // receives it.
                    return new EvaluatorException(message, sourceName, line, lineSource, lineOffset);
                }
            });
            // Starting numbering at 1 matches the gutter, which shows i + 1 and highlights row
            // err.line - 1.
            cx.compileString(fullCode, filePath, 1, null);
        } catch (EvaluatorException e) {
            // The reporter normally records the error before the exception arrives, so the
            // exception is only added when the list is still empty, which avoids duplicates.
            if (currentErrors.isEmpty()) {
                currentErrors.add(new SyntaxError(e.details(), e.lineNumber(), e.columnNumber()));
            }
        } catch (Exception e) {
            // Ignora altri errori interni
        } finally {
            Context.exit();
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(ctx, mouseX, mouseY, partialTick);
        // Opaque fill over the whole screen, then the toolbar strip up to editorY.
        ctx.fill(0, 0, this.width, this.height, 0xFF000000);
        ctx.fill(0, 0, this.width, editorY, 0xFF3C3F41);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float partialTick) {
        // super draws the toolbar buttons; the editor fill starts at editorY, so it does not cover
        // them.
        super.extractRenderState(ctx, mouseX, mouseY, partialTick);

        // Titolo
        ctx.text(this.font, filePath, (this.width / 2) - (this.font.width(filePath) / 2), 8, 0xFFBBBBBB, false);
    
        // Status in the top-right corner: a tick when the list is empty, otherwise a cross with
        // the error count.
        if (currentErrors.isEmpty()) {
            ctx.text(this.font, "✔", this.width - 20, 8, 0xFF55FF55, false);
        } else {
            ctx.text(this.font, "✖ " + currentErrors.size(), this.width - 35, 8, 0xFFFF5555, false);
        }

        // Visible text height without the horizontal scrollbar strip.
        int viewH = editorH - SCROLLBAR_SIZE;

        ctx.fill(editorX, editorY, editorX + editorW, editorY + editorH, COL_BG);
        ctx.fill(editorX, editorY, editorX + GUTTER_WIDTH, editorY + editorH - SCROLLBAR_SIZE, COL_GUTTER);
        ctx.fill(editorX + GUTTER_WIDTH, editorY, editorX + GUTTER_WIDTH + 1, editorY + editorH - SCROLLBAR_SIZE, 0xFF4E5254);

        // Clips drawing to the text area so horizontally scrolled text cannot spill into the
        // gutter or the scrollbars.
        ctx.enableScissor(editorX + GUTTER_WIDTH + 1, editorY, editorX + editorW - SCROLLBAR_SIZE, editorY + editorH - SCROLLBAR_SIZE);

        // First row to draw, found from scrollY. For example, scrollY 35 gives row 3, drawn at
        // editorY - 5 and partly clipped; endLine adds 2 rows to cover partial rows at both edges.
        int startLine = Math.max(0, (int) (scrollY / LINE_HEIGHT));
        int endLine = Math.min(lines.size(), startLine + (viewH / LINE_HEIGHT) + 2);

        for (int i = startLine; i < endLine; i++) {
            int y = (int) (editorY + (i * LINE_HEIGHT) - scrollY);
            String textLine = lines.get(i);

            // The selection background is drawn before the text so the glyphs stay on top.
            if (hasSelection()) drawSelection(ctx, i, textLine, y);

            // The current-row tint is shown only when nothing is selected, so it does not hide the
            // selection colour.
            if (i == caretLine && !hasSelection()) {
                ctx.fill(editorX + GUTTER_WIDTH + 1, y, editorX + editorW - SCROLLBAR_SIZE, y + LINE_HEIGHT, 0x1AFFFFFF);
            }

            for (SyntaxError err : currentErrors) {
                // err.line is 1-based while i is 0-based.
                if (i == err.line - 1) {
                    ctx.fill(editorX + GUTTER_WIDTH + 1, y, editorX + editorW - SCROLLBAR_SIZE, y + LINE_HEIGHT, COL_LINE_HIGHLIGHT_ERR);
                    break;
                }
            }

            // Text origin is gutter + 5 - scrollX; caret, selection and updateCaretFromMouse use
            // the same origin, so all of them must change together.
            drawSyntaxText(ctx, textLine, (int) (editorX + GUTTER_WIDTH + 5 - scrollX), y + 1);
        }
        ctx.disableScissor();

        // Separate clip for the gutter; line numbers follow vertical scroll only.
        ctx.enableScissor(editorX, editorY, editorX + GUTTER_WIDTH, editorY + editorH - SCROLLBAR_SIZE);
        for (int i = startLine; i < endLine; i++) {
            int y = (int) (editorY + (i * LINE_HEIGHT) - scrollY);
            boolean isError = false;
            for (SyntaxError err : currentErrors) {
                if (i == err.line - 1) {
                    isError = true;
                    break;
                }
            }
            int color = isError ? 0xFFFF5555 : 0xFF606366;
            ctx.text(this.font, String.valueOf(i + 1), editorX + 4, y + 1, color, false);
        }
        ctx.disableScissor();

        // The caret and the popup anchor are updated only while the caret row is in the drawn
        // range; otherwise the popup keeps its last position.
        if (caretLine >= startLine && caretLine < endLine) {
            String line = lines.get(caretLine);
            // Math.min keeps the substring inside the line even if caretCol exceeds its length.
            int caretRenderX = (int) (editorX + GUTTER_WIDTH + 5 - scrollX + font.width(line.substring(0, Math.min(caretCol, line.length()))));
            int caretRenderY = (int) (editorY + (caretLine * LINE_HEIGHT) - scrollY);
            
            suggestionX = caretRenderX;
            suggestionY = caretRenderY + LINE_HEIGHT;

            // Blinks: the caret is drawn during the 500–999 ms part of each second, and never
            // while text is selected.
            if (System.currentTimeMillis() % 1000 > 500 && !hasSelection()) {
                // Skips the caret when horizontal scroll has moved it outside the text area.
                if (caretRenderX >= editorX + GUTTER_WIDTH && caretRenderX < editorX + editorW - SCROLLBAR_SIZE) {
                    ctx.fill(caretRenderX, caretRenderY, caretRenderX + 1, caretRenderY + LINE_HEIGHT, COL_CARET);
                }
            }
        }

        // Popup and error box are drawn last so they overlay text and scrollbars.
        drawScrollbars(ctx, mouseX, mouseY);
        if (showSuggestions && !currentSuggestions.isEmpty()) {
            renderSuggestions(ctx);
        }

        if (!currentErrors.isEmpty()) {
            renderErrorBox(ctx);
        }
    }

    /**
     * Box anchored 10 px from the bottom-right corner of the text area, showing up to 10 errors
     * while the header counts all of them. For example, 3 errors give height 3 * 12 + 20 = 56.
     */
    private void renderErrorBox(GuiGraphicsExtractor ctx) {
        int boxW = 280;
        int lineHeight = 12;
        int maxVisibleErrors = 10;
        int visibleErrors = Math.min(currentErrors.size(), maxVisibleErrors);
        int boxH = (visibleErrors * lineHeight) + 20;

        int x = editorX + editorW - SCROLLBAR_SIZE - boxW - 10;
        int y = editorY + editorH - SCROLLBAR_SIZE - boxH - 10;

        ctx.fill(x, y, x + boxW, y + boxH, COL_ERR_BG);
        ctx.fill(x, y, x + boxW, y + 1, COL_ERR_BORDER);
        ctx.fill(x, y + boxH - 1, x + boxW, y + boxH, COL_ERR_BORDER);
        ctx.fill(x, y, x + 1, y + boxH, COL_ERR_BORDER);
        ctx.fill(x + boxW - 1, y, x + boxW, y + boxH, COL_ERR_BORDER);

        ctx.text(font, "Syntax Errors (" + currentErrors.size() + "):", x + 5, y + 5, 0xFFFF5555, false);

        for (int i = 0; i < visibleErrors; i++) {
            SyntaxError err = currentErrors.get(i);
            int errY = y + 18 + (i * lineHeight);
            String errMsg = "Line " + err.line + ": " + err.message;

            // Long messages are cut to boxW - 20 px before "..." is added, so the suffix still
            // fits inside the border.
            if (font.width(errMsg) > boxW - 10) {
                errMsg = font.plainSubstrByWidth(errMsg, boxW - 20) + "...";
            }
            ctx.text(font, errMsg, x + 5, errY, 0xFFBBBBBB, false);
        }
    }

    /**
     * Tints the selected part of one row: the first row starts at sCol, the last row ends at eCol,
     * and middle rows run 5 px past the text end so empty lines still show as selected.
     */
    private void drawSelection(GuiGraphicsExtractor ctx, int lineIndex, String text, int y) {
        int[] sel = getOrderedSelection();
        int sLine = sel[0], sCol = sel[1], eLine = sel[2], eCol = sel[3];

        if (lineIndex < sLine || lineIndex > eLine) return;

        int startX = 0;
        int endX = font.width(text) + 5;

        if (lineIndex == sLine) startX = font.width(text.substring(0, Math.min(sCol, text.length())));
        if (lineIndex == eLine) endX = font.width(text.substring(0, Math.min(eCol, text.length())));

        int renderStartX = (int) (editorX + GUTTER_WIDTH + 5 - scrollX + startX);
        int renderEndX = (int) (editorX + GUTTER_WIDTH + 5 - scrollX + endX);

        // Clamped to the text area so a scrolled selection never paints over the gutter or the
        // scrollbar.
        renderStartX = Math.max(renderStartX, editorX + GUTTER_WIDTH + 1);
        renderEndX = Math.min(renderEndX, editorX + editorW - SCROLLBAR_SIZE);

        if (renderStartX < renderEndX) {
            ctx.fill(renderStartX, y, renderEndX, y + LINE_HEIGHT, COL_SELECTION);
        }
    }

    /**
     * Scroll limits are content size minus view size. For example, 50 lines with viewH 188 give
     * maxScrollY 500 - 188 = 312, and a thumb of 188 * 188 / 500 ≈ 70 px (at least 20).
     */
    private void drawScrollbars(GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
        int viewW = editorW - GUTTER_WIDTH - SCROLLBAR_SIZE;
        int viewH = editorH - SCROLLBAR_SIZE;
        double maxScrollY = Math.max(0, lines.size() * LINE_HEIGHT - viewH);

        int maxLineWidth = 0;
        // Measures every line on every frame to find the widest one.
        for (String line : lines) maxLineWidth = Math.max(maxLineWidth, font.width(line));
        // The 20 px padding lets the end of the longest line scroll fully into view; mouseDragged
        // and mouseScrolled use the same formula.
        double maxScrollX = Math.max(0, maxLineWidth + 20 - viewW);

        ctx.fill(editorX + editorW - SCROLLBAR_SIZE, editorY, editorX + editorW, editorY + editorH, COL_SCROLLBAR_BG);

        if (maxScrollY > 0) {
            int thumbH = Math.max(20, (int) (viewH * ((double) viewH / (lines.size() * LINE_HEIGHT))));
            // Thumb offset is proportional to scrollY / maxScrollY across the track left after the
            // thumb.
            int thumbY = editorY + (int) ((scrollY / maxScrollY) * (viewH - thumbH));
            boolean hoverV = mouseX >= editorX + editorW - SCROLLBAR_SIZE && mouseX <= editorX + editorW && mouseY >= thumbY && mouseY <= thumbY + thumbH;
            ctx.fill(editorX + editorW - SCROLLBAR_SIZE + 2, thumbY, editorX + editorW - 2, thumbY + thumbH, (hoverV || isDraggingVScroll) ? COL_SCROLLBAR_HOVER : COL_SCROLLBAR_FG);
        }

        // The horizontal strip stops at the vertical bar, which already covers the corner.
        ctx.fill(editorX, editorY + editorH - SCROLLBAR_SIZE, editorX + editorW - SCROLLBAR_SIZE, editorY + editorH, COL_SCROLLBAR_BG);

        if (maxScrollX > 0) {
            int thumbW = Math.max(20, (int) (viewW * ((double) viewW / (maxLineWidth + 20))));
            // The horizontal track starts after the gutter, because viewW excludes the gutter
            // width.
            int thumbX = editorX + GUTTER_WIDTH + (int) ((scrollX / maxScrollX) * (viewW - thumbW));
            boolean hoverH = mouseX >= thumbX && mouseX <= thumbX + thumbW && mouseY >= editorY + editorH - SCROLLBAR_SIZE && mouseY <= editorY + editorH;
            ctx.fill(thumbX, editorY + editorH - SCROLLBAR_SIZE + 2, thumbX + thumbW, editorY + editorH - 2, (hoverH || isDraggingHScroll) ? COL_SCROLLBAR_HOVER : COL_SCROLLBAR_FG);
        }
    }

    /**
     * Popup is 160 px wide and up to 100 px tall, which is 8 rows of 12 px; it shifts left at the
     * screen's right edge and flips above the caret when it would run off the bottom.
     */
    private void renderSuggestions(GuiGraphicsExtractor ctx) {
        int w = 160, itemH = 12;
        int h = Math.min(currentSuggestions.size() * itemH, 100);
        int x = suggestionX, y = suggestionY;
        if (x + w > width) x = width - w;
        if (y + h > height) y = suggestionY - h - 10;

        ctx.fill(x, y, x + w, y + h, COL_SUGGESTION_BG);
        ctx.fill(x, y, x + w, y + 1, 0xFF454545);
        ctx.fill(x, y + h - 1, x + w, y + h, 0xFF454545);
        ctx.fill(x, y, x + 1, y + h, 0xFF454545);
        ctx.fill(x + w - 1, y, x + w, y + h, 0xFF454545);

        int start = 0;
        // Scrolls the list window so the selected item is the last visible row. For example, index
        // 10 with 8 rows gives start 3, showing items 3 to 10.
        if (suggestionIndex > (h / itemH) - 1) start = suggestionIndex - (h / itemH) + 1;

        for (int i = 0; i < h / itemH; i++) {
            int idx = start + i;
            if (idx >= currentSuggestions.size()) break;

            int itemY = y + (i * itemH);
            boolean selected = (idx == suggestionIndex);
            if (selected) ctx.fill(x + 1, itemY, x + w - 1, itemY + itemH, COL_SUGGESTION_SEL);

            String text = currentSuggestions.get(idx);
            int color = selected ? 0xFFFFFFFF : 0xFFCCCCCC;
            ctx.text(font, text, x + 4, itemY + 2, color, false);
        }
    }

    private void drawSyntaxText(GuiGraphicsExtractor ctx, String text, int x, int y) {
        // A line whose first non-blank text is "//" is drawn all grey and not tokenised.
        if (text.trim().startsWith("//")) {
            ctx.text(font, text, x, y, 0xFF808080, false);
            return;
        }

        // Zero-width lookarounds split before and after whitespace and each of ( ) , . ; without
        // dropping any character, so summing the part widths reproduces the line. "foo(1, x)"
        // gives foo, (, 1, ",", " ", x, ).
        String[] parts = text.split("(?<=\\s)|(?=\\s)|(?<=[(),.;])|(?=[(),.;])");
        int currentX = x;
        boolean inString = false;

        for (String part : parts) {
            int color = COL_TEXT;

            // A part starting with a quote turns on string colouring, which lasts until a part
            // ending with a quote; the flag starts false again for each line.
            if (part.startsWith("\"") || part.startsWith("'")) inString = true;

            if (inString) {
                color = COL_STRING;
                if (part.endsWith("\"") || part.endsWith("'")) inString = false;
            } else if (KEYWORDS.contains(part)) {
                color = COL_KEYWORD;
            } else if (part.matches("-?\\d+(\\.\\d+)?")) {
                color = COL_NUMBER;
            } else if (globalSuggestions.contains(part)) {
                color = 0xFF9876AA;
            }

            ctx.text(font, part, currentX, y, color, false);
            currentX += font.width(part);
        }
    }

    /**
     * Finds the identifier fragment before the caret by scanning back over identifier characters,
     * then keeps names that start with it, ignoring case. For "let pla", the fragment is "pla".
     * forceAll, from Ctrl+Space, lists every name; an empty fragment otherwise closes the popup.
     * The selected index resets to 0.
     */
    private void updateSuggestions(boolean forceAll) {
        showSuggestions = false;
        String line = lines.get(caretLine);
        int start = caretCol;
        while (start > 0 && isIdentifierChar(line.charAt(start - 1))) start--;
        String typed = line.substring(start, caretCol);

        if (typed.isEmpty() && !forceAll) {
            currentSuggestions.clear();
        } else {
            currentSuggestions = globalSuggestions.stream()
                    .filter(s -> forceAll || s.toLowerCase().startsWith(typed.toLowerCase()))
                    .collect(Collectors.toList());
        }

        if (!currentSuggestions.isEmpty()) {
            showSuggestions = true;
            suggestionIndex = 0;
        }
    }

    /**
     * The dot is not an identifier character, so in "obj.met" only "met" counts as typed.
     */
    private boolean isIdentifierChar(char c) { return Character.isLetterOrDigit(c) || c == '_'; }

    /**
     * Replaces the identifier fragment before the caret with the chosen name and keeps the text
     * after the caret. For example, "let pr" with caret 6 and choice "print" gives "let print"
     * with caret 9.
     */
    private void applySuggestion() {
        if (!showSuggestions || currentSuggestions.isEmpty()) return;
        String selected = currentSuggestions.get(suggestionIndex);
        String line = lines.get(caretLine);
        int start = caretCol;
        while (start > 0 && isIdentifierChar(line.charAt(start - 1))) start--;
        String prefix = line.substring(0, start);
        String suffix = line.substring(caretCol);
        lines.set(caretLine, prefix + selected + suffix);
        caretCol = prefix.length() + selected.length();
        showSuggestions = false;
        clearSelection();
    }

    // --- LOGICA SELEZIONE ---

    private boolean hasSelection() {
        // An anchor sitting exactly on the caret counts as no selection.
        return selStartLine != -1 && (selStartLine != caretLine || selStartCol != caretCol);
    }

    private void clearSelection() { selStartLine = -1; selStartCol = -1; }

    /**
     * Returns {startLine, startCol, endLine, endCol} in document order, or a zero-width range at
     * the caret when nothing is selected.
     */
    private int[] getOrderedSelection() {
        if (!hasSelection()) return new int[]{caretLine, caretCol, caretLine, caretCol};

        if (selStartLine < caretLine || (selStartLine == caretLine && selStartCol < caretCol)) {
            return new int[]{selStartLine, selStartCol, caretLine, caretCol};
        } else {
            return new int[]{caretLine, caretCol, selStartLine, selStartCol};
        }
    }

    /**
     * Joins the head of the first row with the tail of the last row, then removes the rows in
     * between.
     */
    private void deleteSelection() {
        if (!hasSelection()) return;
        int[] sel = getOrderedSelection();
        int sLine = sel[0], sCol = sel[1], eLine = sel[2], eCol = sel[3];

        String startStr = lines.get(sLine).substring(0, Math.min(sCol, lines.get(sLine).length()));
        String endStr = lines.get(eLine).substring(Math.min(eCol, lines.get(eLine).length()));

        lines.set(sLine, startStr + endStr);
        // Removes rows from the bottom up so the indices still to be removed stay valid.
        for (int i = eLine; i > sLine; i--) lines.remove(i);

        caretLine = sLine;
        caretCol = sCol;
        clearSelection();
    }

    /**
     * Rows of the selection are joined with "\n", matching how paste splits clipboard text.
     */
    private String getSelectedText() {
        if (!hasSelection()) return "";
        int[] sel = getOrderedSelection();
        int sLine = sel[0], sCol = sel[1], eLine = sel[2], eCol = sel[3];

        if (sLine == eLine) return lines.get(sLine).substring(sCol, eCol);

        StringBuilder sb = new StringBuilder();
        sb.append(lines.get(sLine).substring(sCol)).append("\n");
        for (int i = sLine + 1; i < eLine; i++) sb.append(lines.get(i)).append("\n");
        sb.append(lines.get(eLine).substring(0, eCol));
        return sb.toString();
    }

    // --- INPUT ---

    @Override
    public boolean keyPressed(KeyEvent input) {
        int keyCode = input.key();

        // While the popup is open, Up, Down, Enter, Tab and Escape drive the popup and are
        // consumed.
        if (showSuggestions) {
            if (keyCode == GLFW.GLFW_KEY_UP) { suggestionIndex = Math.max(0, suggestionIndex - 1); return true; }
            if (keyCode == GLFW.GLFW_KEY_DOWN) { suggestionIndex = Math.min(currentSuggestions.size() - 1, suggestionIndex + 1); return true; }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_TAB || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                applySuggestion();
                checkSyntaxLive();

                return true;
            }
            // Escape first closes only the popup; a second Escape leaves the editor.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { showSuggestions = false; return true; }
        }

        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Leaves without saving.
            if (this.minecraft != null) this.minecraft.setScreen(new ScriptsScreen());
            return true;
        }

        boolean ctrl = hasControlDown();
        boolean shift = hasShiftDown();

        if (ctrl && keyCode == GLFW.GLFW_KEY_SPACE) { updateSuggestions(true); return true; }

        // With Shift and no selection, the anchor is set at the caret before the move so the move
        // extends a selection; without Shift, any selection is dropped.
        if (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN || keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_HOME || keyCode == GLFW.GLFW_KEY_END) {
            if (shift && !hasSelection()) { selStartLine = caretLine; selStartCol = caretCol; }
            else if (!shift) clearSelection();
        }

        switch (keyCode) {
            case GLFW.GLFW_KEY_C:
                if (ctrl) copy();
                break; // Ctrl+C
            case GLFW.GLFW_KEY_X:
                if (ctrl) cut();
                checkSyntaxLive();
                break; // Ctrl+X
            case GLFW.GLFW_KEY_V:
                if (ctrl) paste();
                checkSyntaxLive();
                break; // Ctrl+V
            case GLFW.GLFW_KEY_A:
                // Anchor at the document start and caret at the end of the last line.
                if (ctrl) { selStartLine = 0; selStartCol = 0; caretLine = lines.size() - 1; caretCol = lines.get(caretLine).length(); }
                break; // Ctrl+A

            case GLFW.GLFW_KEY_ENTER:
            case GLFW.GLFW_KEY_KP_ENTER: {
                // INVIO / ENTER
                if (hasSelection()) deleteSelection();
                String current = lines.get(caretLine);
                String prefix = current.substring(0, caretCol);
                String suffix = current.substring(caretCol);

                // Indent is counted from the leading spaces of the whole current line, not only
                // the part before the caret.
                int spaces = 0;
                while(spaces < current.length() && current.charAt(spaces) == ' ') spaces++;

                // Enter between braces opens a block. For example, "  f() {" + "}" with the caret
                // between them becomes "  f() {", a line of 6 spaces, and "  }", with the caret at
                // column 6 of the middle line.
                if (prefix.trim().endsWith("{") && suffix.trim().startsWith("}")) {
                    String baseIndent = " ".repeat(spaces);
                    lines.set(caretLine, prefix);
                    lines.add(caretLine + 1, baseIndent + "    ");
                    lines.add(caretLine + 2, baseIndent + suffix);
                    caretLine++;

                    caretCol = spaces + 4;
                } else {
                    // After an opening brace the new line is indented 4 more spaces; otherwise the
                    // indent is kept.
                    if (prefix.trim().endsWith("{")) {
                        spaces += 4;
                    }
                    lines.set(caretLine, prefix);
                    lines.add(caretLine + 1, " ".repeat(spaces) + suffix);
                    caretLine++;

                    caretCol = spaces;
                }
                showSuggestions = false;
                checkSyntaxLive();

                break;
            }
            case GLFW.GLFW_KEY_BACKSPACE:
                if (hasSelection()) deleteSelection();
                else backspace();
                checkSyntaxLive();
                // Refreshes the popup so it follows the shortened fragment.
                updateSuggestions(false);
                break;
            case GLFW.GLFW_KEY_DELETE:
                if (hasSelection()) deleteSelection();
                else delete();
                checkSyntaxLive();
                break;
            case GLFW.GLFW_KEY_LEFT:
                // Arrow keys close the popup; Home and End only move the caret.
                moveCursor(0, -1);
                showSuggestions = false;
                break;
            case GLFW.GLFW_KEY_RIGHT:
                moveCursor(0, 1);
                showSuggestions = false;
                break;
            case GLFW.GLFW_KEY_UP:
                moveCursor(-1, 0);
                showSuggestions = false;
                break;
            case GLFW.GLFW_KEY_DOWN:
                moveCursor(1, 0);
                showSuggestions = false;
                break;
            case GLFW.GLFW_KEY_HOME:
                // Home goes to column 0, not to the first non-blank character.
                caretCol = 0;
                break;
            case GLFW.GLFW_KEY_END:
                caretCol = lines.get(caretLine).length();
                break;
        }
        // Every key ends here and returns true, so no key event reaches the base Screen handler.
        scrollToCaret();
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent input) {
        // Enter is handled in keyPressed, so newline characters are refused here.
        if (!input.isAllowedChatCharacter()) return false;
        String s = input.codepointAsString();
        if (s.isEmpty() || "\n".equals(s) || "\r".equals(s)) return false;

        // Typing replaces the selection.
        if (hasSelection()) deleteSelection();

        char chr = s.charAt(0);

        String line = lines.get(caretLine);
        if (caretCol < line.length()) {
            char nextChar = line.charAt(caretCol);
            // Typing a closing character that already sits after the caret just steps over it. In
            // "foo()" with the caret before ")", typing ")" moves past it.
            if ((chr == ')' && nextChar == ')') || (chr == '}' && nextChar == '}') || (chr == ']' && nextChar == ']') || (chr == '"' && nextChar == '"') || (chr == '\'' && nextChar == '\'')) {
                caretCol++;
                return true;
            }
        }

        // Opening brackets and quotes insert a pair and put the caret between them. For example,
        // "f" plus "(" gives "f()" with the caret inside.
        switch (chr) {
            case '(':
                insertText("()");
                caretCol--;
                break;
            case '{':
                insertText("{}");
                caretCol--;
                break;
            case '[':
                insertText("[]");
                caretCol--;
                break;
            case '"':
                insertText("\"\"");
                caretCol--;
                break;
            case '\'':
                insertText("''");
                caretCol--;
                break;
            default:
                insertText(String.valueOf(chr));
                break;
        }
        checkSyntaxLive();
        updateSuggestions(false);
        return true;
    }

    /**
     * Maps the click row from y + scrollY, clamped to existing lines, then walks character widths,
     * placing the caret at the nearer boundary. With 6 px characters and target 8: the first check
     * 0 + 3 < 8 moves to col 1, then 6 + 3 ≥ 8 stops at col 1.
     */
    private void updateCaretFromMouse(double mouseX, double mouseY) {
        int clickedLine = (int) ((mouseY - editorY + scrollY) / LINE_HEIGHT);
        clickedLine = Math.max(0, Math.min(lines.size() - 1, clickedLine));
        caretLine = clickedLine;
        String lineText = lines.get(caretLine);

        int textStartX = editorX + GUTTER_WIDTH + 5;
        if (mouseX <= textStartX) {
            caretCol = 0;
            return;
        }

        int targetX = (int) (mouseX - textStartX + scrollX);
        int col = 0;
        int currentWidth = 0;
        for (int i = 0; i < lineText.length(); i++) {
            int charWidth = font.width(String.valueOf(lineText.charAt(i)));
            if (currentWidth + charWidth / 2 >= targetX) break;
            currentWidth += charWidth;
            col++;
        }
        caretCol = col;
    }

    // --- MOUSE ---
    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // The toolbar buttons get the click first.
        if (super.mouseClicked(click, doubleClick)) return true;

        double mouseX = click.x();
        double mouseY = click.y();

        // Check inside editor area briefly
        if (mouseY < editorY || mouseY > editorY + editorH || mouseX < editorX) return false;

        // Any click inside the editor closes the popup.
        showSuggestions = false;

        // Scrollbar clicks
        if (mouseX >= editorX + editorW - SCROLLBAR_SIZE && mouseY < editorY + editorH - SCROLLBAR_SIZE) {
            // A press anywhere on the vertical strip starts a drag without jumping; only mouse
            // movement scrolls.
            isDraggingVScroll = true; return true;
        }
        if (mouseY >= editorY + editorH - SCROLLBAR_SIZE && mouseX > editorX + GUTTER_WIDTH && mouseX < editorX + editorW - SCROLLBAR_SIZE) {
            isDraggingHScroll = true; return true;
        }

        // Shift-click keeps or creates an anchor at the old caret, so the click extends the
        // selection.
        if (hasShiftDown() && !hasSelection()) { selStartLine = caretLine; selStartCol = caretCol; }
        else if (!hasShiftDown()) { clearSelection(); }

        isSelecting = true;
        updateCaretFromMouse(mouseX, mouseY);

        // A plain click puts the anchor at the click point; dragging then extends from there, and
        // mouseReleased drops it if nothing moved.
        if (!hasSelection()) { selStartLine = caretLine; selStartCol = caretCol; }
        return true;
    }

    /**
     * Scrollbar drags scale the mouse delta by content over view. For example, with viewH 188 and
     * maxScrollY 312, a 10 px drag scrolls about 16.6 px.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
        int viewW = editorW - GUTTER_WIDTH - SCROLLBAR_SIZE;
        int viewH = editorH - SCROLLBAR_SIZE;
        double mouseX = click.x();
        double mouseY = click.y();

        if (isDraggingVScroll) {
            double maxScrollY = Math.max(0, lines.size() * LINE_HEIGHT - viewH);
            scrollY += (deltaY / viewH) * maxScrollY;
            scrollY = Math.max(0, Math.min(scrollY, maxScrollY));
            return true;
        }
        if (isDraggingHScroll) {
            int maxLineWidth = lines.stream().mapToInt(font::width).max().orElse(0);
            double maxScrollX = Math.max(0, maxLineWidth + 20 - viewW);
            scrollX += (deltaX / viewW) * maxScrollX;
            scrollX = Math.max(0, Math.min(scrollX, maxScrollX));
            return true;
        }
        if (isSelecting) {
            updateCaretFromMouse(mouseX, mouseY);
            // Scrolls while drag-selecting so the caret stays visible.
            scrollToCaret();
            return true;
        }
        return super.mouseDragged(click, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        isDraggingVScroll = false;
        isDraggingHScroll = false;
        isSelecting = false;

        // A click without movement leaves no zero-width selection.
        if (selStartLine == caretLine && selStartCol == caretCol) clearSelection();
        return super.mouseReleased(click);
    }

    // --- UTILS E TESTO ---

    private void insertText(String t) {
        // Inserts at the caret and moves the caret past the text; auto-pairing callers then step
        // back by one to end up inside the pair.
        String l = lines.get(caretLine);
        lines.set(caretLine, l.substring(0, caretCol) + t + l.substring(caretCol));
        caretCol += t.length();
        scrollToCaret();
    }

    /**
     * At a column above 0, removes one character, or both halves of an empty pair such as "()"
     * around the caret. At column 0, merges the line into the previous one and puts the caret at
     * the old end of that line.
     */
    private void backspace() {
        if (caretCol > 0) {
            String l = lines.get(caretLine);
            if (caretCol < l.length()) {
                char charToDelete = l.charAt(caretCol - 1);
                char nextChar = l.charAt(caretCol);
                if ((charToDelete == '(' && nextChar == ')') || (charToDelete == '{' && nextChar == '}') || (charToDelete == '[' && nextChar == ']') || (charToDelete == '"' && nextChar == '"') || (charToDelete == '\'' && nextChar == '\'')) {
                    // Remove pair
                    lines.set(caretLine, l.substring(0, caretCol - 1) + l.substring(caretCol + 1));
                    caretCol--;
                    return;
                }
            }
            lines.set(caretLine, l.substring(0, caretCol - 1) + l.substring(caretCol));
            caretCol--;
        } else if (caretLine > 0) {
            String curr = lines.get(caretLine);
            String prev = lines.get(caretLine - 1);
            caretCol = prev.length();
            lines.set(caretLine - 1, prev + curr);
            lines.remove(caretLine);
            caretLine--;
        }
    }

    /**
     * At the end of a line, pulls the next line up; on the last line it does nothing.
     */
    private void delete() {
        if (caretCol < lines.get(caretLine).length()) {
            String l = lines.get(caretLine);
            lines.set(caretLine, l.substring(0, caretCol) + l.substring(caretCol + 1));
        } else if (caretLine < lines.size() - 1) {
            lines.set(caretLine, lines.get(caretLine) + lines.get(caretLine + 1));
            lines.remove(caretLine + 1);
        }
    }

    /**
     * Vertical moves keep the column, clamped to the target row's length; horizontal moves wrap
     * across line ends. For example, Left at column 0 of row 3 goes to the end of row 2.
     */
    private void moveCursor(int dl, int dc) {
        if (dl != 0) {
            caretLine = Math.max(0, Math.min(lines.size() - 1, caretLine + dl));
            caretCol = Math.min(caretCol, lines.get(caretLine).length());
        } else if (dc != 0) {
            caretCol += dc;
            if (caretCol < 0) {
                if (caretLine > 0) {
                    caretLine--;
                    caretCol = lines.get(caretLine).length();
                } else caretCol = 0;
            } else if (caretCol > lines.get(caretLine).length()) {
                if (caretLine < lines.size() - 1) {
                    caretLine++;
                    caretCol = 0;
                } else caretCol = lines.get(caretLine).length();
            }
        }
        scrollToCaret();
    }

    /**
     * Scrolls just enough to show the caret row in full and to keep the caret 20 px inside the
     * right edge. For example, caret row 30 with viewH 188 and scrollY 0 gives 300 > 178, so
     * scrollY becomes 300 - 188 + 10 = 122.
     */
    private void scrollToCaret() {
        int viewW = editorW - GUTTER_WIDTH - SCROLLBAR_SIZE;
        int viewH = editorH - SCROLLBAR_SIZE;

        if (caretLine * LINE_HEIGHT < scrollY) scrollY = caretLine * LINE_HEIGHT;
        if (caretLine * LINE_HEIGHT > scrollY + viewH - LINE_HEIGHT)
            scrollY = (caretLine * LINE_HEIGHT) - viewH + LINE_HEIGHT;

        int caretPixelX = font.width(lines.get(caretLine).substring(0, caretCol));
        if (caretPixelX < scrollX) scrollX = caretPixelX;
        if (caretPixelX > scrollX + viewW - 20) scrollX = caretPixelX - viewW + 20;
    }

    /**
     * With no selection, copies the whole current line plus "\n", so pasting it again inserts a
     * full line.
     */
    private void copy() {
        if (minecraft == null) return;
        if (hasSelection()) minecraft.keyboardHandler.setClipboard(getSelectedText());
        else minecraft.keyboardHandler.setClipboard(lines.get(caretLine) + "\n");
    }

    /**
     * With no selection, cuts the whole line and keeps at least one empty line so the caret
     * remains valid.
     */
    private void cut() {
        copy();
        if (hasSelection()) deleteSelection();
        else {
            lines.remove(caretLine);
            if (lines.isEmpty()) lines.add("");
            if (caretLine >= lines.size()) caretLine = lines.size() - 1;
            caretCol = 0;
        }
    }

    private void paste() {
        if (minecraft == null) return;
        if (hasSelection()) deleteSelection();

        String clipboard = minecraft.keyboardHandler.getClipboard();
        if (clipboard == null || clipboard.isEmpty()) return;

        // Split corretto che gestisce sia \r\n che \n
        String[] pasteLines = clipboard.split("\r?\n", -1);
        if (pasteLines.length == 1) insertText(pasteLines[0]);
        else {
            String current = lines.get(caretLine);
            String prefix = current.substring(0, caretCol);
            String suffix = current.substring(caretCol);

            lines.set(caretLine, prefix + pasteLines[0]);
            // Middle pieces are inserted in order below the first one; the last piece gets the old
            // tail of the line.
            for (int i = 1; i < pasteLines.length - 1; i++) lines.add(caretLine + i, pasteLines[i]);

            String lastPasteLine = pasteLines[pasteLines.length - 1];
            lines.add(caretLine + pasteLines.length - 1, lastPasteLine + suffix);

            caretLine += (pasteLines.length - 1);
            caretCol = lastPasteLine.length();
        }
        scrollToCaret();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int viewW = editorW - GUTTER_WIDTH - SCROLLBAR_SIZE;
        int viewH = editorH - SCROLLBAR_SIZE;

        // Shift turns the wheel into horizontal scrolling at 20 px per step; otherwise vertical at
        // 15 px per step, both clamped to the same limits as drawScrollbars.
        if (hasShiftDown()) {
            int maxLineWidth = lines.stream().mapToInt(font::width).max().orElse(0);
            double maxScrollX = Math.max(0, maxLineWidth + 20 - viewW);
            this.scrollX -= scrollY * 20;
            this.scrollX = Math.max(0, Math.min(this.scrollX, maxScrollX));
        } else {
            double maxScrollY = Math.max(0, lines.size() * LINE_HEIGHT - viewH);
            this.scrollY -= scrollY * 15;
            this.scrollY = Math.max(0, Math.min(this.scrollY, maxScrollY));
        }
        return true;
    }

    /**
     * Reads the physical key state of the window at call time, accepting either the left or the
     * right key.
     */
    private boolean hasControlDown() {
        if (this.minecraft == null) return false;
        long windowHandle = this.minecraft.getWindow().handle();

        return GLFW.glfwGetKey(windowHandle, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS || GLFW.glfwGetKey(windowHandle, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS;
    }

    private boolean hasShiftDown() {
        if (this.minecraft == null) return false;
        long windowHandle = this.minecraft.getWindow().handle();
        return GLFW.glfwGetKey(windowHandle, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS || GLFW.glfwGetKey(windowHandle, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
    }

    /**
     * The game keeps running while this editor is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
