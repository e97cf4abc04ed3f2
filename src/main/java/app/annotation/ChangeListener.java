package app.annotation;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Document listener the panel puts on its first document. It takes no action on a change.
 */
class ChangeListener implements DocumentListener {

   final EditorPlugin plugin;

   ChangeListener(EditorPlugin plugin) {
      this.plugin = plugin;
   }

   public void insertUpdate(DocumentEvent e) {
   }

   public void removeUpdate(DocumentEvent e) {
   }

   public void changedUpdate(DocumentEvent e) {
   }

}
