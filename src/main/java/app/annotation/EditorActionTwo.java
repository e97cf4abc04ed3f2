package app.annotation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Named action that forwards to the editor's caret-up handler.
 */
class EditorActionTwo extends AbstractAction {

   final RichTextEditor editor;

   EditorActionTwo(RichTextEditor editor, String name) {
      super(name);
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      RichTextEditor.callHandleCaretUp(editor, e);
   }

}
