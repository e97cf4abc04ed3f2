/*
 * Stand-in for HTMLEditor.copyAction of the commercial sferyx HTML editor (sferyx.administration.editors),
 * which no registry serves. A top-level class under the nested class's binary name, as the project
 * imports it.
 */
package sferyx.administration.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Copies the selection to the clipboard as HTML and as text.
 */
public class HTMLEditor$copyAction extends AbstractAction {

   private final HTMLEditor editor;

   public HTMLEditor$copyAction(HTMLEditor editor) {
      super("copyAction");
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      editor.copyFormattedTextToClipboard();
   }

}
