package app.annotation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Named action that forwards to the editor's caret-up handler.
 */
class CaretUpAction extends AbstractAction {

   final RichTextEditor editor;

   CaretUpAction(RichTextEditor editor, String name) {
      super(name);
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      RichTextEditor.callHandleCaretUp(editor, e);
   }

}
