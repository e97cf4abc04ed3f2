/*
 * Checks the editing keys of an editable HtmlEditor: each test loads HTML into its pane, places
 * the caret, looks up the action bound to a key stroke through HtmlEditor.getAction, fires it with
 * an ActionEvent from the pane, and compares the document text or the caret afterwards. Table
 * cells are found with the document's getElement for the TD tag, and their start and end offsets
 * give the caret places at cell borders.
 */
package app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

import org.junit.Test;

/** G7: the documentation editor's keys, on an editable HtmlEditor. */
public class HtmlEditorKeysTest {

   /**
    * Two rows of two cells, with a paragraph after the table so the caret has somewhere to go
    * below it.
    */
   private static final String TABLE = "<table><tr><td>ab</td><td>cd</td></tr><tr><td>ef</td><td>gh</td></tr></table><p>end</p>";

   private HtmlEditor editor(String html) {
      HtmlEditor editor = new HtmlEditor(new HtmlDocument(), new TextEditorKit());
      editor.pane.setText(html);
      // setText must keep the document the editor holds, or offsets read from editor.document
      // would not match the pane.
      assertSame(editor.document, editor.pane.getDocument());
      return editor;
   }

   private String press(HtmlEditor editor, int caret, KeyStroke key) throws Exception {
      editor.pane.setCaretPosition(caret);
      HtmlEditor.getAction(editor, key).actionPerformed(new ActionEvent(editor.pane, ActionEvent.ACTION_PERFORMED, null));
      // Returns the whole document text, so a test can compare it before and after a key.
      return editor.document.getText(0, editor.document.getLength());
   }

   private Element cell(HtmlEditor editor, int offset) {
      return editor.document.getElement(offset, HTML.Tag.TD);
   }

   @Test
   public void deleteAndBackspaceNeverJoinCells() throws Exception {
      HtmlEditor editor = editor(TABLE);
      String text = editor.document.getText(0, editor.document.getLength());
      KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
      KeyStroke backspace = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0);
      assertTrue(HtmlEditor.getAction(editor, delete) instanceof DeleteNextAction);
      Element first = cell(editor, 1);
      Element second = cell(editor, first.getEndOffset());
      // The last cell is the one holding the offset just before the table ends.
      Element last = cell(editor, editor.document.getElement(1, HTML.Tag.TABLE).getEndOffset() - 1);
      // Delete at the last position of the first cell, Backspace at the start of the second and
      // Backspace at the end of the last cell all leave the text as it was.
      assertEquals(text, press(editor, first.getEndOffset() - 1, delete));
      assertEquals(text, press(editor, second.getStartOffset(), backspace));
      assertEquals(text, press(editor, last.getEndOffset(), backspace));
      // Inside a cell both keys still delete.
      assertEquals(text.length() - 1, press(editor, first.getStartOffset() + 1, backspace).length());
   }

   /**
    * Delete at the end of the last list item, with only a blank paragraph after the list, is
    * expected to change nothing.
    */
   @Test
   public void deleteAtTheLastItemBeforeBlanksKeepsTheList() throws Exception {
      HtmlEditor editor = editor("<p>a</p><ul><li>one</li><li>two</li></ul><p>&nbsp;</p>");
      Element two = editor.document.getElement(editor.document.getText(0, editor.document.getLength()).indexOf("two"), HTML.Tag.LI);
      String text = editor.document.getText(0, editor.document.getLength());
      assertEquals(text, press(editor, two.getEndOffset() - 1, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0)));
   }

   @Test
   public void ctrlBackspaceStopsAtSeparator() throws Exception {
      // The separator tag takes one position in the text, right after abc.
      HtmlEditor editor = editor("<p>abc<separator></separator> </p>");
      int blankEnd = editor.document.getText(0, editor.document.getLength()).lastIndexOf(' ') + 1;
      String after = press(editor, blankEnd, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, InputEvent.CTRL_DOWN_MASK));
      // Deleting the word back from after the blank stops at the separator, so abc survives.
      assertEquals("\nabc ", after);
   }

   @Test
   public void wordEndStepsOverSeparatorAsOneCharacter() throws Exception {
      HtmlEditor editor = editor("<p>abc<separator></separator>def ghi</p>");
      KeyStroke ctrlRight = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK);
      // Offset 0 is the leading newline, so abc sits at 1 to 3 and the separator at 4; Ctrl+Right
      // from the separator moves only to 5.
      press(editor, 4, ctrlRight);
      assertEquals(5, editor.pane.getCaretPosition());
      press(editor, 1, ctrlRight);
      // From the start of abc the word end is 4, just before the separator.
      assertEquals(4, editor.pane.getCaretPosition());
   }

   @Test
   public void downMovesToTheSameColumnOfTheNextRowThenPastTheTable() throws Exception {
      HtmlEditor editor = editor(TABLE);
      Element second = cell(editor, cell(editor, 1).getEndOffset());
      Element table = editor.document.getElement(1, HTML.Tag.TABLE);
      KeyStroke down = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
      // From inside cd, Down lands at the start of the cell gh below it; Down again leaves the
      // table and stops at its end offset.
      press(editor, second.getStartOffset() + 1, down);
      int below = editor.pane.getCaretPosition();
      assertEquals("gh", editor.document.getText(below, 2));
      press(editor, below, down);
      assertEquals(table.getEndOffset(), editor.pane.getCaretPosition());
      // Shift+Down extends the selection.
      press(editor, second.getStartOffset(), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK));
      assertEquals(second.getStartOffset(), editor.pane.getSelectionStart());
      assertEquals(below, editor.pane.getSelectionEnd());
   }
}
