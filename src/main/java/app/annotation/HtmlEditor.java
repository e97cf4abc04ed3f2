/*
 * Wraps a JTextPane showing an HtmlDocument in a scroll pane, and replaces the pane's delete,
 * backspace, previous-word, word-end and down actions with the editor's own. The deleting and down
 * replacements also receive the action they replace. Edits the document reports are grouped:
 * between beginEdit and endEdit they gather into one CompoundEdit, otherwise each goes straight to
 * undoManager. Other classes of the package read the pane, document, listHandler and popup fields
 * directly.
 */
package app.annotation;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.StringWriter;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * The documentation editor: an HTML text pane whose Delete, Backspace, Ctrl+Backspace,
 * Ctrl+Right and Down keys respect table cells, lists and separators.
 */
class HtmlEditor extends JPanel implements UndoableEditListener {
   HtmlEditor(HtmlDocument document, TextEditorKit kit) {
      this.document = document;
      this.kit = kit;
      setLayout(new BorderLayout());
      pane = new JTextPane();
      pane.setEditorKit(kit);
      pane.setDocument(document);
      view = new JScrollPane(pane);
      add(BorderLayout.CENTER, view);
      // The listener is added to the document passed in, so only that document's edits reach
      // undoableEditHappened; a document later set on the pane is not listened to here.
      document.addUndoableEditListener(this);
      listHandler = new DefaultListHandler(this);
      installActions();
   }

   private void installActions() {
      ActionMap actions = pane.getActionMap();
      InputMap keys = pane.getInputMap();
      // Each replacement is built from the action already in the map, read before put overwrites
      // that entry.
      actions.put(DefaultEditorKit.deleteNextCharAction, new DeleteNextAction(this, actions.get(DefaultEditorKit.deleteNextCharAction)));
      actions.put(DefaultEditorKit.deletePrevCharAction, new DeletePreviousAction(this, actions.get(DefaultEditorKit.deletePrevCharAction)));
      actions.put(DefaultEditorKit.deletePrevWordAction, new DeletePreviousWordAction(actions.get(DefaultEditorKit.deletePrevWordAction)));
      actions.put(DefaultEditorKit.endWordAction, new MoveToWordEndAction(DefaultEditorKit.endWordAction, false));
      actions.put(DefaultEditorKit.selectionEndWordAction, new MoveToWordEndAction(DefaultEditorKit.selectionEndWordAction, true));
      actions.put(DefaultEditorKit.downAction, new NextCellAction(this, actions.get(DefaultEditorKit.downAction), false));
      actions.put(DefaultEditorKit.selectionDownAction, new NextCellAction(this, actions.get(DefaultEditorKit.selectionDownAction), true));
      // No default key reaches the word-end actions.
      keys.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK), DefaultEditorKit.endWordAction);
      keys.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK),
            DefaultEditorKit.selectionEndWordAction);
   }

   /** The action the pane runs for the key. */
   static Action getAction(HtmlEditor editor, KeyStroke key) {
      // Only the pane's focused input map and its parents are searched, so keys bound only in the
      // ancestor or window maps are not found here.
      return editor.pane.getActionMap().get(editor.pane.getInputMap().get(key));
   }

   /** The element named by the tag that holds the caret, or null. */
   static Element getCurrentElement(HtmlEditor editor, HTML.Tag tag) {
      // Reads the pane's current document, which may differ from the document field if the pane's
      // document was replaced.
      return editor.currentDocument().getElement(editor.pane.getCaretPosition(), tag);
   }

   HtmlDocument currentDocument() {
      return (HtmlDocument) pane.getDocument();
   }

   void setEditable(boolean editable) {
      pane.setEditable(editable);
   }

   /** There is no tool bar; the flag is kept. */
   void setToolbarVisible(boolean visible) {
      toolbarVisible = visible;
   }

   /** Shows the diagram picture as the whole document; null clears it. */
   void setDiagram(Image diagram) {
      HtmlDocument shown = currentDocument();
      try {
         // The whole document is removed first, so its text is gone even when diagram is null.
         shown.remove(0, shown.getLength());
         if (diagram != null) {
            SimpleAttributeSet attributes = new SimpleAttributeSet();
            StyleConstants.setIcon(attributes, new ImageIcon(diagram));
            // A single space carries the icon attribute, so the picture is drawn as one character
            // at offset 0.
            shown.insertString(0, " ", attributes);
            pane.setCaretPosition(0);
         }
      } catch (BadLocationException exception) {
         ErrorLog.log(exception);
      }
   }

   /** Starts one undoable step; nested calls join the outermost one. */
   void beginEdit() {
      // Post-increment means only the call that lifts the depth from 0 makes a new CompoundEdit;
      // begin, begin, end, end hands one edit to undoManager, at the second end.
      if (editDepth++ == 0) {
         edit = new CompoundEdit();
      }
   }

   void endEdit() {
      // Each beginEdit needs exactly one endEdit; the edit is closed and handed to undoManager
      // only when the depth returns to 0.
      if (--editDepth == 0) {
         edit.end();
         undoManager.addEdit(edit);
         edit = null;
      }
   }

   public void undoableEditHappened(UndoableEditEvent event) {
      // While a compound edit is open, the document's edits join it rather than being undone one
      // by one.
      if (edit != null) {
         edit.addEdit(event.getEdit());
      } else {
         undoManager.addEdit(event.getEdit());
      }
   }

   void notifyChange() {
      // The old and new values differ, so every call fires the event.
      firePropertyChange("documentChanged", false, true);
   }

   /** Re-reads the state at the caret; no tool bar shows it, so there is nothing to update. */
   void syncState() {
   }

   void refreshView() {
      view.revalidate();
      view.repaint();
   }

   JComponent getView() {
      return view;
   }

   /** The selection as HTML written by the kit. */
   String getSelectedHtml() {
      StringWriter writer = new StringWriter();
      try {
         kit.write(writer, currentDocument(), pane.getSelectionStart(), pane.getSelectionEnd() - pane.getSelectionStart());
      } catch (IOException exception) {
         ErrorLog.log(exception);
      } catch (BadLocationException exception) {
         ErrorLog.log(exception);
      }
      // On failure, whatever the kit wrote before the exception is returned.
      return writer.toString();
   }

   String getSelectedText(boolean html) {
      return html ? getSelectedHtml() : pane.getSelectedText();
   }

   String wrapHtml(String html, String tag) {
      return "<" + tag + ">" + html + "</" + tag + ">";
   }

   final JTextPane pane;
   final HtmlDocument document;
   private final TextEditorKit kit;
   private final JScrollPane view;
   int editableStart = 0;
   ListHandler listHandler;
   final UndoManager undoManager = new UndoManager();
   final JPopupMenu popup = new JPopupMenu();
   /**
    * Non-null only between the outermost beginEdit and its matching endEdit.
    */
   private CompoundEdit edit;
   private int editDepth;
   private boolean toolbarVisible = true;
}
