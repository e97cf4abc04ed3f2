/*
 * Stand-in for HTMLEditor.increaseIndentAction of the commercial sferyx HTML editor (sferyx.administration.editors),
 * which no registry serves. A top-level class under the nested class's binary name, as the project
 * imports it.
 */
package sferyx.administration.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Moves the selected paragraphs 40 pixels to the right.
 */
public class HTMLEditor$increaseIndentAction extends AbstractAction {

   private final HTMLEditor editor;

   public HTMLEditor$increaseIndentAction(HTMLEditor editor) {
      super("increaseIndentAction");
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      editor.indentParagraphs(40);
   }

}
