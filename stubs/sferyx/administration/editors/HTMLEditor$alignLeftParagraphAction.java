/*
 * Stand-in for HTMLEditor.alignLeftParagraphAction of the commercial sferyx HTML editor (sferyx.administration.editors),
 * which no registry serves. A top-level class under the nested class's binary name, as the project
 * imports it.
 */
package sferyx.administration.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Aligns the selected paragraphs left.
 */
public class HTMLEditor$alignLeftParagraphAction extends AbstractAction {

   private final HTMLEditor editor;

   public HTMLEditor$alignLeftParagraphAction(HTMLEditor editor) {
      super("alignLeftParagraphAction");
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      editor.alignLeftParagraph();
   }

}
