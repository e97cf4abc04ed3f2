/*
 * Stand-in for HTMLEditor.cutAction of the commercial sferyx HTML editor (sferyx.administration.editors),
 * which no registry serves. A top-level class under the nested class's binary name, as the project
 * imports it.
 */
package sferyx.administration.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;

/**
 * Copies the selection to the clipboard, then removes it.
 */
public class HTMLEditor$cutAction extends AbstractAction {

   private final HTMLEditor editor;

   public HTMLEditor$cutAction(HTMLEditor editor) {
      super("cutAction");
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      editor.copyFormattedTextToClipboard();
      JEditorPane pane = editor.getInternalJEditorPane();
      int start = Math.min(pane.getSelectionStart(), pane.getSelectionEnd());
      int end = Math.max(pane.getSelectionStart(), pane.getSelectionEnd());
      try {
         pane.getDocument().remove(start, end - start);
      } catch (BadLocationException ex) {
         UIManager.getLookAndFeel().provideErrorFeedback(pane);
      }
   }

}
