/*
 * Inserts one space into the editor per action event by calling insertSpace once.
 */
package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorSpaceListener implements ActionListener {

   final RichTextEditor editor;

   EditorSpaceListener(RichTextEditor editor) {
      super();
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      editor.insertSpace();
   }

}
