package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FirstActionListener implements ActionListener {

   final RichTextEditor owner;

   FirstActionListener(RichTextEditor owner) {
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
