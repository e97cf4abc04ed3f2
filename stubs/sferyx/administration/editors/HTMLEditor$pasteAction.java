/*
 * Stand-in for HTMLEditor.pasteAction of the commercial sferyx HTML editor (sferyx.administration.editors),
 * which no registry serves. A top-level class under the nested class's binary name, as the project
 * imports it.
 */
package sferyx.administration.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Pastes the clipboard's HTML at the caret.
 */
public class HTMLEditor$pasteAction extends AbstractAction {

   private final HTMLEditor editor;

   public HTMLEditor$pasteAction(HTMLEditor editor) {
      super("pasteAction");
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      editor.pasteFormattedTextFromClipboard();
   }

}
