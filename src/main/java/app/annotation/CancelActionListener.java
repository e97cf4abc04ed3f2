package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {
   CancelActionListener(ChangePasswordDialog owner) {
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent e) {
      // Result 2 marks cancellation and is set before closing.
      owner.setResult(2);
      owner.closeDialog();
   }

   final ChangePasswordDialog owner;
}
