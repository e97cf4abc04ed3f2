/*
 * Named action that undoes the last edit through the editor's undo state.
 */
package app.annotation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class UndoAction extends AbstractAction {

   final RichTextEditor editor;

   UndoAction(RichTextEditor editor, String name) {
      super(name);
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      editor.undoState.undo();
   }

}
