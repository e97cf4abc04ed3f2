package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Each action inserts eight spaces, one insertSpace call at a time.
 */
class RepeatUpdateListener implements ActionListener {

   final RichTextEditor editor;

   RepeatUpdateListener(RichTextEditor editor) {
      super();
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      for (int i = 0; i < 8; i++) {
         editor.insertSpace();
      }
   }

}
