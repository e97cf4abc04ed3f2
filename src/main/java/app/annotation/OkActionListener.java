package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {
   OkActionListener(ChangePasswordDialog owner) {
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent e) {
      // Result 0 marks confirmation and is set before closing.
      owner.setResult(0);
      owner.closeDialog();
   }

   final ChangePasswordDialog owner;
}
