/*
 * Named Swing action that hands each event unchanged to the editor's backspace handler and adds no
 * logic of its own.
 */
package app.annotation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class BackspaceAction extends AbstractAction {

   final RichTextEditor editor;

   BackspaceAction(RichTextEditor editor, String name) {
      super(name);
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      editor.handleBackspace(e);
   }

}
