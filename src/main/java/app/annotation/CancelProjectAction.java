/*
 * Cancels the project submission dialog: each action stores CANCEL_OPTION as the dialog result
 * before closing it, so code that reads the result afterwards sees a cancel.
 */
package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class CancelProjectAction implements ActionListener {
    final SubmitProjectDialog dialog;

    CancelProjectAction(SubmitProjectDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.setResult(JOptionPane.CANCEL_OPTION);
        dialog.closeDialog();
    }
}
