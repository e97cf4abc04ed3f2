/*
 * Stand-in for HTMLEditor.newParagraphAction of the commercial sferyx HTML editor (sferyx.administration.editors),
 * which no registry serves. A top-level class under the nested class's binary name, as the project
 * imports it.
 */
package sferyx.administration.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Starts a new paragraph (or what the editor makes of a break) at the caret.
 */
public class HTMLEditor$newParagraphAction extends AbstractAction {

   private final HTMLEditor editor;

   public HTMLEditor$newParagraphAction(HTMLEditor editor) {
      super("newParagraphAction");
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      editor.insertBreak();
   }

}
