/*
 * Stand-in for HTMLEditor.alignRightParagraphAction of the commercial sferyx HTML editor (sferyx.administration.editors),
 * which no registry serves. A top-level class under the nested class's binary name, as the project
 * imports it.
 */
package sferyx.administration.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Aligns the selected paragraphs right.
 */
public class HTMLEditor$alignRightParagraphAction extends AbstractAction {

   private final HTMLEditor editor;

   public HTMLEditor$alignRightParagraphAction(HTMLEditor editor) {
      super("alignRightParagraphAction");
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      editor.alignRightParagraph();
   }

}
