/*
 * Action listener that reapplies the last undone edit in the owning rich text editor, through that
 * editor's shared undo state.
 */
package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RedoMenuListener implements ActionListener {

   final RichTextEditor owner;

   RedoMenuListener(RichTextEditor owner) {
      super();
      this.owner = owner;
   }

   /**
    * Calls redo on the owner's undo state.
    */
   public void actionPerformed(ActionEvent e) {
      owner.undoState.redo();
   }

}
