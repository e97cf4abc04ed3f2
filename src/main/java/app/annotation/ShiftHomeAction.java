/*
 * Named action that forwards each event unchanged to the editor's selection-left handler, with no
 * logic of its own.
 */
package app.annotation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShiftHomeAction extends AbstractAction {

   final RichTextEditor editor;

   ShiftHomeAction(RichTextEditor editor, String name) {
      super(name);
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      editor.handleSelectionLeft(e);
   }

}
