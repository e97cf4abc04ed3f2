/*
 * Menu listener that steps its editor's text back by one undo step; with nothing to undo,
 * UndoState.undo does nothing.
 */
package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UndoMenuListener implements ActionListener {

   final RichTextEditor owner;

   UndoMenuListener(RichTextEditor owner) {
      super();
      this.owner = owner;
   }

   /**
    * Calls undo on the owner's undo state.
    */
   public void actionPerformed(ActionEvent e) {
      owner.undoState.undo();
   }

}
