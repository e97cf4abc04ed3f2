/*
 * Stand-in for HTMLEditor.decreaseIndentAction of the commercial sferyx HTML editor (sferyx.administration.editors),
 * which no registry serves. A top-level class under the nested class's binary name, as the project
 * imports it.
 */
package sferyx.administration.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Moves the selected paragraphs 40 pixels to the left, not past the margin.
 */
public class HTMLEditor$decreaseIndentAction extends AbstractAction {

   private final HTMLEditor editor;

   public HTMLEditor$decreaseIndentAction(HTMLEditor editor) {
      super("decreaseIndentAction");
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      editor.indentParagraphs(-40);
   }

}
