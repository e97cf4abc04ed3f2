/*
 * Stand-in for HTMLEditor.enterAction of the commercial sferyx HTML editor (sferyx.administration.editors),
 * which no registry serves. A top-level class under the nested class's binary name, as the project
 * imports it.
 */
package sferyx.administration.editors;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Inserts a line break (br) at the caret.
 */
public class HTMLEditor$enterAction extends AbstractAction {

   private final HTMLEditor editor;

   public HTMLEditor$enterAction(HTMLEditor editor) {
      super("enterAction");
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      JEditorPane pane = editor.getInternalJEditorPane();
      int pos = pane.getCaretPosition();
      try {
         ((HTMLEditorKit) pane.getEditorKit()).insertHTML((HTMLDocument) pane.getDocument(), pos, "<br>", 0, 0, HTML.Tag.BR);
         pane.setCaretPosition(pos + 1);
      } catch (BadLocationException | IOException ex) {
         UIManager.getLookAndFeel().provideErrorFeedback(pane);
      }
   }

}
