package app.annotation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Named action that calls undo on the editor's undo state.
 */
class EditorActionSix extends AbstractAction {

   final RichTextEditor editor;

   EditorActionSix(RichTextEditor editor, String name) {
      super(name);
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      editor.undoState.undo();
   }

}
