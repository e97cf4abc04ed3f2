/*
 * Emulates a tab by calling insertSpace eight times per action event, so one event yields eight
 * spaces.
 */
package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorTabListener implements ActionListener {

   final RichTextEditor editor;

   EditorTabListener(RichTextEditor editor) {
      super();
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      for (int i = 0; i < 8; i++) {
         editor.insertSpace();
      }
   }

}
