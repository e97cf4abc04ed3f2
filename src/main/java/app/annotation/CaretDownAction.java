package app.annotation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Named action that forwards to the editor's caret-down handler.
 */
class CaretDownAction extends AbstractAction {

   final RichTextEditor editor;

   CaretDownAction(RichTextEditor editor, String name) {
      super(name);
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      RichTextEditor.callHandleCaretDown(editor, e);
   }

}
