/*
 * Named action that redoes the last undone edit through the editor's undo state.
 */
package app.annotation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RedoAction extends AbstractAction {

   final RichTextEditor editor;

   RedoAction(RichTextEditor editor, String name) {
      super(name);
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      editor.undoState.redo();
   }

}
