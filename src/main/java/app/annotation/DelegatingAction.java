/*
 * Wraps a plain ActionListener as a Swing Action so it can be bound where an Action is required.
 * Each event is forwarded unchanged to that listener.
 */
package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

class DelegatingAction extends AbstractAction {

   final ActionListener listener;
   final RichTextEditor editor;

   DelegatingAction(RichTextEditor editor, ActionListener listener) {
      super();
      this.editor = editor;
      this.listener = listener;
   }

   public void actionPerformed(ActionEvent e) {
      listener.actionPerformed(e);
   }

}
