/*
 * Named action that forwards each event unchanged to the editor's caret-left handler, with no
 * logic of its own.
 */
package app.annotation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class HomeAction extends AbstractAction {

   final RichTextEditor editor;

   HomeAction(RichTextEditor editor, String name) {
      super(name);
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      editor.handleCaretLeft(e);
   }

}
