/*
 * Button listener that sets the owning dialog's result to JOptionPane.CANCEL_OPTION and then
 * closes that dialog.
 */
package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class CancelActionListener implements ActionListener {
   CancelActionListener(ChangePasswordDialog owner) {
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent e) {
      // The cancel result is set before closing.
      owner.setResult(JOptionPane.CANCEL_OPTION);
      owner.closeDialog();
   }

   /**
    * The dialog that is updated and closed on each action.
    */
   final ChangePasswordDialog owner;
}
