package app.annotation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Named action that forwards to the editor's backspace handler.
 */
class EditorActionFive extends AbstractAction {

   final RichTextEditor editor;

   EditorActionFive(RichTextEditor editor, String name) {
      super(name);
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      editor.handleBackspace(e);
   }

}
