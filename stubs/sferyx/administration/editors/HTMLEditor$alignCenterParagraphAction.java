/*
 * Stand-in for HTMLEditor.alignCenterParagraphAction of the commercial sferyx HTML editor (sferyx.administration.editors),
 * which no registry serves. A top-level class under the nested class's binary name, as the project
 * imports it.
 */
package sferyx.administration.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Centres the selected paragraphs.
 */
public class HTMLEditor$alignCenterParagraphAction extends AbstractAction {

   private final HTMLEditor editor;

   public HTMLEditor$alignCenterParagraphAction(HTMLEditor editor) {
      super("alignCenterParagraphAction");
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      editor.alignCenterParagraph();
   }

}
