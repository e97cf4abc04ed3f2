/*
 * Exercises the rich text editor through the fixture's shown HtmlEditorPanel and its pane, each
 * test running its steps on the event thread through edt. Steps load HTML, place the caret or a
 * selection by locating text with find, then act through key presses, panel toolbar methods or
 * editor methods. Results are read back from the CSS and style attributes at an offset or from
 * element counts. The jobs covered are the kit and filter check, pending styles, size, colour and
 * family, lists, alignment and indent, tables, the clipboard, undo and redo, the link menu,
 * loading and saving, image clicks and selection kept over focus changes.
 */
package app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.Test;


/**
 * The rich text jobs, through an HtmlEditorPanel shown in a frame (run under xvfb-run).
 */
public class RichTextEditorTest extends RichTextFixture {

   @Test
   public void panelInstallsItsKitDocumentAndFilter() throws Exception {
      // System.err is swapped only around setDocument, and finally restores both the stream and
      // the pane's own document so later tests are not affected.
      PrintStream err = System.err;
      ByteArrayOutputStream log = new ByteArrayOutputStream();
      edt(() -> {
         Document own = pane.getDocument();
         System.setErr(new PrintStream(log, true));
         try {
            pane.setDocument(new HTMLDocument());
         } finally {
            System.setErr(err);
            pane.setDocument(own);
         }
      });
      // Setting a plain HTMLDocument instead of the panel's own document is reported on standard
      // error rather than thrown.
      assertTrue(log.toString().contains("invalid document found"));
   }

   @Test
   public void typedTextTakesTheStyleBeforeIt() throws Exception {
      edt(() -> {
         load("");
         pane.setCaretPosition(1);
         type("a");
         // At the start of the document: the TextStyle defaults, the size as shown minus 1.
         assertEquals("11px", css(1, CSS.Attribute.FONT_SIZE));
         assertEquals("#000000", css(1, CSS.Attribute.COLOR));
         assertEquals("Dialog", css(1, CSS.Attribute.FONT_FAMILY));
         // The editor kit also serves as the pending style; after typing, a size of -1 and a null
         // colour mean nothing is waiting.
         PendingStyle pending = (PendingStyle) pane.getEditorKit();
         assertEquals(-1, pending.getFontSize());
         assertNull(pending.getColor());

         // With the caret at the start of the second paragraph, the typed b takes the 14px red
         // font of the text that ends the first paragraph.
         load("<p><font style=\"font-size: 14px\" color=\"#ff0000\">red</font></p><p>x</p>");
         pane.setCaretPosition(find("x"));
         type("b");
         int b = find("b");
         assertEquals("14px", css(b, CSS.Attribute.FONT_SIZE));
         assertEquals("#ff0000", css(b, CSS.Attribute.COLOR));
      });
      // A filter that works for no editor inserts the text as it is.
      PlainDocument plain = new PlainDocument();
      plain.setDocumentFilter(new PendingStyleFilter(new PendingStyle(null), new EditMode() {
      }));
      plain.replace(0, 0, "abc", null);
      assertEquals("abc", plain.getText(0, plain.getLength()));
   }

   @Test
   public void sizeColourAndFamilyGoOnTheSelectionOrTheNextTypedText() throws Exception {
      edt(() -> {
         load("<p>hello world</p>");
         int h = find("hello");
         selectForToolbar(h, h + 5);
         // Sizes are stored one below the shown value: 12 becomes 11px, then applyRelativeFontSize
         // adds 2 to give 13px, while the rest of the paragraph stays without a size.
         panel.setFontSize(12);
         assertEquals("11px", css(h, CSS.Attribute.FONT_SIZE));
         assertNull(css(find("world"), CSS.Attribute.FONT_SIZE));
         panel.editor.applyRelativeFontSize(2, h, h + 5);
         assertEquals("13px", css(h, CSS.Attribute.FONT_SIZE));
         selectForToolbar(h, h + 5);
         // The colour is written in hex: red 10, green 200 and blue 5 give #0ac805;
         // removeFontColor then drops the attribute.
         panel.setTextColor(new Color(10, 200, 5));
         assertEquals("#0ac805", css(h, CSS.Attribute.COLOR));
         panel.editor.removeFontColor(h, h + 5);
         assertNull(css(h, CSS.Attribute.COLOR));
         selectForToolbar(h, h + 5);
         panel.setFontFamily("Serif");
         // The family is set by name on the selected text.
         assertEquals("Serif", css(h, CSS.Attribute.FONT_FAMILY));

         // A bare caret: the size waits for the next typed text.
         int w = find("world");
         // With an empty range the size goes into the pending style instead: 16 is kept as 15 and
         // applied to the next typed character.
         selectForToolbar(w, w);
         panel.setFontSize(16);
         assertEquals(15, ((PendingStyle) pane.getEditorKit()).getFontSize());
         pane.setCaretPosition(w);
         type("z");
         assertEquals("15px", css(find("z"), CSS.Attribute.FONT_SIZE));
      });
   }

   @Test
   public void relativeSizeAddsTheDeltaOnce() throws Exception {
      edt(() -> {
         // A size in points is left alone.
         load("<p><font style=\"font-size: 12pt\">points</font></p>");
         panel.editor.applyRelativeFontSize(2, find("points"), find("points") + 6);
         assertEquals("12pt", css(find("points"), CSS.Attribute.FONT_SIZE));

         // With cells selected, each text in them changes once.
         load("<table><tr><td><font style=\"font-size: 12px\">ab</font></td><td><font style=\"font-size: 12px\">cd</font></td></tr></table>");
         // The cells go into the editor's static selectedCells set and are cleared straight after
         // the call, because a static set would otherwise carry over into later steps and tests.
         RichTextEditor.selectedCells.add(doc().getTableCellElement(find("ab")));
         RichTextEditor.selectedCells.add(doc().getTableCellElement(find("cd")));
         selectForToolbar(find("ab"), find("cd") + 2);
         panel.editor.applyRelativeFontSize(2, find("ab"), find("cd") + 2);
         RichTextEditor.selectedCells.clear();
         // Both 12px texts end at 14px rather than 16px, although the selected range and the cells
         // overlap.
         assertEquals("14px", css(find("ab"), CSS.Attribute.FONT_SIZE));
         assertEquals("14px", css(find("cd"), CSS.Attribute.FONT_SIZE));
      });
   }

   @Test
   public void ctrlBIAndUToggleTheSelection() throws Exception {
      edt(() -> {
         load("<p>plain text</p>");
         int p = find("plain");
         // Each shortcut is preceded by a fresh selection, so every keystroke acts on the same
         // five characters.
         pane.select(p, p + 5);
         press(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK);
         assertTrue(StyleConstants.isBold(at(p)));
         pane.select(p, p + 5);
         press(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK);
         assertFalse(StyleConstants.isBold(at(p)));
         pane.select(p, p + 5);
         press(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK);
         assertTrue(StyleConstants.isItalic(at(p)));
         pane.select(p, p + 5);
         press(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK);
         assertTrue(StyleConstants.isUnderline(at(p)));
         // The shortcuts act only on the selection, and the following word stays plain.
         assertFalse(StyleConstants.isBold(at(find("text"))));
      });
   }

   @Test
   public void toolbarReadsTheStyleAtTheCaret() throws Exception {
      edt(() -> {
         // Four cases: a CSS px span, HTML font sizes 3 and 7, and unstyled text.
         load("<p><span style=\"font-size: 14px\">px</span> <font size=\"3\">three</font> <font size=\"7\">seven</font> none</p>");
         pane.setCaretPosition(find("px") + 1);
         // Readings are one above the stored px size, so 14px reads 15; size 3 and unstyled text
         // read 12, and size 7 reads 36.
         assertEquals("15", panel.getFontSizeAtCaret());
         pane.setCaretPosition(find("three") + 1);
         assertEquals("12", panel.getFontSizeAtCaret());
         pane.setCaretPosition(find("seven") + 1);
         assertEquals("36", panel.getFontSizeAtCaret());
         pane.setCaretPosition(find("none") + 1);
         assertEquals("12", panel.getFontSizeAtCaret());
         assertEquals(Color.BLACK, panel.getColorAtCaret());
         ((PendingStyle) pane.getEditorKit()).setFontSize(9);
         assertEquals("10", panel.getFontSizeAtCaret());
      });
   }

   @Test
   public void listsAlignmentAndIndent() throws Exception {
      edt(() -> {
         load("<p>one</p><p>two</p>");
         pane.select(find("one"), find("two") + 3);
         // Both paragraphs become items of one ordered list, and the list is not left as the
         // body's last child.
         panel.editor.toggleOrderedList();
         assertEquals(1, count(HTML.Tag.OL));
         assertEquals(2, count(HTML.Tag.LI));
         Element body = doc().getBodyElement();
         assertFalse(HTML.Tag.OL == body.getElement(body.getElementCount() - 1).getAttributes().getAttribute(StyleConstants.NameAttribute));

         // Enter at the end of an item starts a new item.
         pane.setCaretPosition(find("two") + 3);
         press(KeyEvent.VK_ENTER, 0);
         assertEquals(3, count(HTML.Tag.LI));

         pane.setCaretPosition(find("one"));
         // Toggling again with the caret in the first item turns only that item back into a
         // paragraph: two of the three items remain and one is no longer inside a list.
         panel.editor.toggleOrderedList();
         assertEquals(2, count(HTML.Tag.LI));
         assertNull(doc().getOrderedListElement(find("one")));
         assertEquals("p", doc().getParagraphElement(find("one")).getName());

         load("<p>centre me</p>");
         pane.setCaretPosition(find("centre"));
         // Centering sets the paragraph's text-align, and a single undo removes it.
         panel.alignCenter();
         assertEquals("center", String.valueOf(doc().getParagraphElement(find("centre")).getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN)));
         panel.editor.undoState.undo();
         assertNull(doc().getParagraphElement(find("centre")).getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN));

         // Ctrl+Shift+M indents to 40px, and two presses of Ctrl+M bring the margin back to 0px.
         press(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
         assertEquals("40px", String.valueOf(doc().getParagraphElement(find("centre")).getAttributes().getAttribute(CSS.Attribute.MARGIN_LEFT)));
         press(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK);
         press(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK);
         assertEquals("0px", String.valueOf(doc().getParagraphElement(find("centre")).getAttributes().getAttribute(CSS.Attribute.MARGIN_LEFT)));
      });
   }

   @Test
   public void tablesInsertMoveAndDelete() throws Exception {
      // The first table goes into a panel that has loaded no text yet.
      edt(() -> {
         // Header cells are flagged true in the CellData grid and come out bold, as does the title
         // T.
         Object[][] values = { { "h1", "h2", "h3" }, { "a", "b", "c" } };
         CellData[][] cells = { { new CellData(true), new CellData(true), new CellData(true) },
               { new CellData(false), new CellData(false), new CellData(false) } };
         // The width is read before insertion because cell widths derive from it: each of three
         // columns gets (width - 10) / 3 - 1, so 700 gives 229.
         int width = panel.editor.getWidth();
         panel.insertTable("T", new ObjectGrid(values, cells));
         Element table = doc().getTableElement(find("h1"));
         // The table is written with border 1 and cellspacing 0, and it has two rows.
         assertEquals("1", table.getAttributes().getAttribute(HTML.Attribute.BORDER));
         assertEquals("0", table.getAttributes().getAttribute(HTML.Attribute.CELLSPACING));
         assertEquals(2, table.getElementCount());
         assertTrue(StyleConstants.isBold(at(find("h2"))));
         assertFalse(StyleConstants.isBold(at(find("b"))));
         assertTrue(StyleConstants.isBold(at(find("T"))));
         Element cell = doc().getTableCellElement(find("b"));
         assertEquals("" + ((width - 10) / 3 - 1), cell.getAttributes().getAttribute(HTML.Attribute.WIDTH));
         // A second table at the end: the bold header cells before it read back without a space.
         press(KeyEvent.VK_END, InputEvent.CTRL_DOWN_MASK);
         panel.insertTable(null, new ObjectGrid(new Object[][] { { "r1", "r2", "r3" }, { "s1", "s2", "s3" } }, null));
         assertEquals("h1\n", doc().getText(find("h1"), 3));
         // s1 and s2 share one row element, so the second table keeps its rows apart.
         assertEquals(doc().getTableCellElement(find("s2")).getParentElement(), doc().getTableRowElement(find("s1")));

         // Down from a cell of row 0 goes to the same column of row 1, at the same offset in the cell.
         pane.setCaretPosition(find("h2") + 1);
         press(KeyEvent.VK_DOWN, 0);
         // The offset of 1 inside h2 carries over to b.
         assertEquals(find("b") + 1, pane.getCaretPosition());
         press(KeyEvent.VK_UP, 0);
         assertEquals(find("h2") + 1, pane.getCaretPosition());

         pane.setCaretPosition(find("b"));
         // A column inserted after b makes four cells in the row and halves b's width: with width
         // 700, 229 / 2 = 114.
         panel.insertColumnAfter();
         table = doc().getTableElement(find("b"));
         assertEquals(4, table.getElement(1).getElementCount());
         assertEquals("" + ((width - 10) / 3 - 1) / 2, doc().getTableCellElement(find("b")).getAttributes().getAttribute(HTML.Attribute.WIDTH));

         pane.setCaretPosition(find("a"));
         // Inserting a row below a gives the table three rows.
         panel.insertRowBelow();
         assertEquals(3, doc().getTableElement(find("a")).getElementCount());

         // Select the first row whole, then Delete.
         Element row = doc().getTableRowElement(find("h1"));
         // The selection spans the whole row element, so Delete removes the row and the table is
         // left with two.
         pane.select(row.getStartOffset(), row.getEndOffset());
         press(KeyEvent.VK_DELETE, 0);
         assertEquals(-1, find("h1"));
         assertEquals(2, doc().getTableElement(find("a")).getElementCount());

         // Outside a table a row or column command makes a 1x1 table, and "Table" a 2x2 one: only the new
         // table is emptied and the caret is in its first cell.
         load("<p>plain</p><table><tr><td>kept</td></tr></table>");
         pane.setCaretPosition(find("plain") + 5);
         // With the caret at the end of plain, outside any table, a 1x1 table is placed before the
         // existing table; the kept cell is untouched, giving two cells in all.
         panel.insertRowAbove();
         assertCaretInFirstCellBefore(find("kept"));
         assertEquals(2, count(HTML.Tag.TD));
         pane.setCaretPosition(find("plain") + 2);
         // Inside plain, the 2x2 table adds four cells for six in all, and the caret sits in the
         // new table's first cell, before ain.
         panel.insertTable(null, new ObjectGrid(new Object[2][2], null));
         assertCaretInFirstCellBefore(find("ain"));
         assertEquals(6, count(HTML.Tag.TD));

         // In a cell whose width is a percentage, the new cells share that part of the width.
         load("<table><tr><td width=\"50%\">cell</td><td>x</td></tr></table>");
         pane.setCaretPosition(find("cell") + 4);
         panel.insertTable(null, new ObjectGrid(new Object[2][2], null));
         assertEquals(6, count(HTML.Tag.TD));
         // In a 50% cell at width 700, each new column gets (700 - 10) / 2 / 2 - 1 = 171.
         assertTrue(panel.getHtml().contains("width=\"" + ((width - 10) / 2 / 2 - 1) + "\""));
      });
   }

   /**
    * Checks that the caret is in the first cell of the first row of its table, and that this cell
    * ends no later than the given offset, so the new table comes before that text.
    */
   private void assertCaretInFirstCellBefore(int offset) {
      Element cell = doc().getTableCellElement(pane.getCaretPosition());
      assertEquals(doc().getTableElement(cell.getStartOffset()).getElement(0).getElement(0), cell);
      assertTrue(cell.getEndOffset() <= offset);
   }

   @Test
   public void formattedCopyCutAndPaste() throws Exception {
      edt(() -> {
         Clipboard clipboard = pane.getToolkit().getSystemClipboard();
         load("<p>one <b>bold</b> two</p>");
         int b = find("bold");
         pane.select(b, b + 4);
         press(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
         // Ctrl+C offers the editor's internal flavour on the system clipboard.
         assertTrue(clipboard.getContents(null).isDataFlavorSupported(InternalFlavor.FLAVOR));
         pane.setCaretPosition(find("two") + 3);
         press(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
         // The pasted copy is found as the last bold, after the first one, and it stays bold.
         int copy = doc().getText(0, doc().getLength()).lastIndexOf("bold");
         assertTrue(copy > b);
         assertTrue(StyleConstants.isBold(at(copy)));
         // The clipboard keeps what was pasted.
         press(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
         // Splitting on bold with limit -1 counts occurrences: three means the second paste reused
         // the clipboard contents.
         assertEquals(3, doc().getText(0, doc().getLength()).split("bold", -1).length - 1);

         pane.select(find("one"), find("one") + 3);
         press(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
         assertEquals(-1, find("one"));

         // Plain text of another program takes the font at the caret.
         load("<p><font style=\"font-size: 14px\" color=\"#ff0000\">red</font></p>");
         // The two spaces paste as a space followed by a non-breaking space, so the run is not
         // folded by HTML whitespace handling.
         clipboard.setContents(new StringSelection("a  b"), null);
         pane.setCaretPosition(find("red") + 3);
         press(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
         int a = find("a \u00a0b");
         assertTrue(a > 0);
         assertEquals("14px", css(a, CSS.Attribute.FONT_SIZE));
         assertEquals("#ff0000", css(a, CSS.Attribute.COLOR));
         // Text that is not HTML goes in as text.
         clipboard.setContents(new StringSelection("x<y & z"), null);
         // Markup characters are kept literally, and the text still takes the 14px font at the
         // caret.
         press(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
         assertEquals("14px", css(find("x<y & z"), CSS.Attribute.FONT_SIZE));

         // Copied inside a table cell, only the selected text goes into another cell.
         load("<table><tr><td>one <b>bold</b> cell</td><td>two</td></tr></table>");
         pane.select(find("bold"), find("bold") + 4);
         press(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
         pane.setCaretPosition(find("two") + 3);
         press(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
         assertEquals(1, count(HTML.Tag.TABLE));
         // The pasted bold lands directly after two in the same cell, no second table is made, and
         // the text stays bold.
         assertTrue(StyleConstants.isBold(at(find("twobold") + 3)));

         // A picture pasted at a bare caret is added, and the text after the caret keeps its space.
         load("<p><img src=\"missing.png\" width=\"16\" height=\"16\"> x</p><p>tail para</p>");
         pane.select(find("x") - 1, find("x"));
         press(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
         pane.setCaretPosition(find("tail") + 4);
         press(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
         assertEquals(2, count(HTML.Tag.IMG));
         // tail is four characters and the pasted image one more, so para with its leading space
         // starts at tail + 5.
         assertEquals(find("tail") + 5, find(" para"));
      });
   }

   @Test
   public void undoAndRedoTyping() throws Exception {
      edt(() -> {
         load("<p>abc</p>");
         pane.setCaretPosition(find("abc") + 3);
         type("d");
         assertTrue(find("abcd") > 0);
         // Ctrl+Z removes the typed d, and Ctrl+Y brings it back.
         press(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
         assertEquals(-1, find("abcd"));
         press(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
         assertTrue(find("abcd") > 0);
         panel.editor.undoState.end();
      });
   }

   @Test
   public void undoAndRedoACommandInATextEndingWithATable() throws Exception {
      edt(() -> {
         // A panel that is not shown, so that a broken undo fails the test instead of sending the
         // layout into a loop.
         panel = new HtmlEditorPanel(Callback.NO_OP);
         pane = panel.getPane();
         load("<p>hello world</p><table><tr><td>cell</td></tr></table>");
         // Each command, a font size change and then a table insertion, must undo to the exact
         // earlier HTML and redo to the exact later HTML; the last undo restores the text for the
         // next command.
         for (Runnable command : new Runnable[] { () -> panel.setFontSize(18),
               () -> panel.insertTable(null, new ObjectGrid(new Object[2][2], null)) }) {
            String before = pane.getText();
            selectForToolbar(find("hello"), find("hello") + 5);
            command.run();
            String after = pane.getText();
            panel.editor.undoState.undo();
            assertEquals(before, pane.getText());
            panel.editor.undoState.redo();
            assertEquals(after, pane.getText());
            panel.editor.undoState.undo();
         }
      });
   }

   /**
    * Records each link callback as a verb and href, so tests can check which handler method each
    * menu item calls and in what order.
    */
   static class RecordingLinks implements LinkHandler {
      final List<String> calls = new ArrayList<>();

      public void openLink(ActionEvent e, String href) {
         calls.add("open " + href);
      }

      public void editLink(ActionEvent e, String href) {
         calls.add("edit " + href);
      }
   }

   @Test
   public void linkMenuOffersEditAndOpen() throws Exception {
      RecordingLinks links = new RecordingLinks();
      edt(() -> {
         panel.getHandler().getHandlers().setLinkHandler(links);
         load("<p>see <a href=\"u\">link</a> plain</p>");
         Rectangle r = pane.modelToView2D(find("link") + 1).getBounds();
         // A right-button press inside the link, two pixels below the top of its character box,
         // marked as a popup trigger.
         pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, r.x, r.y + 2, 1, true, MouseEvent.BUTTON3));
         JPopupMenu menu = (JPopupMenu) showing(JPopupMenu.class).get(0);
         // Over a link the menu offers Edit and Open, with undo and redo present but off because
         // there is nothing to undo.
         assertEquals("[Edit Hyperlink..., Open URL..., Undo (off), Redo (off)]", items(menu).toString());
         ((JMenuItem) menu.getComponent(1)).doClick();
         ((JMenuItem) menu.getComponent(0)).doClick();
         assertEquals("[open u, edit u]", links.calls.toString());
         menu.setVisible(false);

         pane.setCaretPosition(find("link") + 1);
         assertEquals("u", panel.editor.getLinkHref());
         assertEquals("link", panel.editor.getLinkText());
         // With an empty href, withLinkAttribute returns attributes that carry no A tag.
         assertNull(panel.editor.withLinkAttribute(at(find("link")), "").getAttribute(HTML.Tag.A));

         r = pane.modelToView2D(find("plain") + 1).getBounds();
         pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, r.x, r.y + 2, 1, true, MouseEvent.BUTTON3));
         menu = (JPopupMenu) showing(JPopupMenu.class).get(0);
         // Outside a link the first entry inserts a link instead of editing one, and Open is off.
         assertEquals("Insert Hyperlink...", items(menu).get(0));
         assertEquals("Open URL... (off)", items(menu).get(1));
      });
   }

   @Test
   public void loadAndSaveHtml() throws Exception {
      edt(() -> {
         // Null, and a body holding only a non-breaking space, both save as empty text.
         panel.setHtml(null);
         assertEquals("", panel.getHtmlText(true));
         panel.setHtml("<HTML>\n <body>&nbsp;</body></html>");
         assertEquals("", panel.getHtmlText(true));
         // A head with a charset meta tag still loads its body text.
         panel.setHtml("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body><p>meta</p></body></html>");
         assertTrue(find("meta") > 0);
         load("<table><tr><td>cell</td></tr></table>");
         Element body = doc().getBodyElement();
         // A text that ends in a table gets a paragraph after the table.
         assertEquals("p", body.getElement(body.getElementCount() - 1).getName());
         load("<p>a&nbsp;b</p>");
         // The non-breaking space reads back as a plain space, and the plain text has no leading
         // newline.
         assertEquals("a b", panel.getPlainText().trim());
         assertFalse(panel.getPlainText().startsWith("\n"));
         assertTrue(panel.getHtmlText(true).contains("<p>"));
         // The saved HTML keeps its paragraphs but has no html wrapper at the start.
         assertFalse(panel.getHtmlText(true).toLowerCase().startsWith("<html>"));

         List<Boolean> refreshing = new ArrayList<>();
         // Records isRefreshing each time the pane's document is replaced; getHtml replaces it
         // while the flag is set, and the flag is cleared afterwards.
         pane.addPropertyChangeListener("document", e -> refreshing.add(panel.isRefreshing()));
         panel.getHtml();
         assertTrue(refreshing.contains(true));
         assertFalse(panel.isRefreshing());
      });
      // Off the event thread the pane's own setText loads the text.
      panel.setHtml("<html><body><p>worker</p></body></html>");
      // Checked on the event thread once the load made off it has finished.
      edt(() -> assertTrue(find("worker") > 0));
   }

   @Test
   public void clickOnAnImageSelectsItAndOpensItsPopupAndProperties() throws Exception {
      Point[] click = new Point[1];
      edt(() -> {
         load("<p>pic <img src=\"missing.png\" width=\"40\" height=\"40\" alt=\"i\"> end</p>");
         // Two characters before end is the image: the image itself, then the space.
         Element image = doc().getCharacterElement(find("end") - 2);
         assertEquals("img", image.getName());
         Rectangle r = pane.modelToView2D(image.getStartOffset()).getBounds();
         // The click point is the middle of the 40x40 image.
         click[0] = new Point(r.x + 20, r.y + 20);
         pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, click[0].x, click[0].y, 1, false, MouseEvent.BUTTON1));
      });
      // A second edt call lets the popup and the dialog opened by the press appear before they are
      // counted.
      edt(() -> {
         Element image = doc().getCharacterElement(find("end") - 2);
         assertEquals(image.getStartOffset(), pane.getSelectionStart());
         assertEquals(image.getEndOffset(), pane.getSelectionEnd());
         // One popup and one properties dialog are showing; the dialog is closed, and a repeat
         // press on the now selected image must open no dialog.
         assertEquals(1, showing(JPopupMenu.class).size());
         assertEquals(1, showing(JDialog.class).size());
         for (Component c : showing(JDialog.class)) {
            ((JDialog) c).dispose();
         }
         pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, click[0].x, click[0].y, 1, false, MouseEvent.BUTTON1));
      });
      edt(() -> assertEquals(0, showing(JDialog.class).size()));
   }

   @Test
   public void selectionComesBackWithTheFocus() throws Exception {
      edt(() -> {
         load("<p>some text here</p>");
         // The selection 2..5 survives losing focus and a caret move, and comes back when focus
         // returns.
         pane.select(2, 5);
         focus(false);
         pane.setCaretPosition(8);
         focus(true);
         assertEquals(2, pane.getSelectionStart());
         assertEquals(5, pane.getSelectionEnd());

         pane.select(0, doc().getLength());
         focus(false);
         // With the whole text selected, an insertion made while unfocused grows the restored
         // selection to the new document length.
         doc().insertString(find("here"), "more ", null);
         focus(true);
         assertEquals(0, pane.getSelectionStart());
         assertEquals(doc().getLength(), pane.getSelectionEnd());
      });
   }

}
