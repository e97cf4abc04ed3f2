/*
 * Button listener that sets the owning dialog's result to JOptionPane.OK_OPTION and then closes
 * that dialog.
 */
package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class OkActionListener implements ActionListener {
   OkActionListener(ChangePasswordDialog owner) {
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent e) {
      // The OK result is set before closing.
      owner.setResult(JOptionPane.OK_OPTION);
      owner.closeDialog();
   }

   /**
    * The dialog that is updated and closed on each action.
    */
   final ChangePasswordDialog owner;
}
