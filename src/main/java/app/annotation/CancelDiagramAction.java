/*
 * Closes the diagram submission dialog as cancelled by passing each button action to the dialog's
 * dismiss method.
 */
package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelDiagramAction implements ActionListener {
    final SubmitDiagramDialog dialog;

    CancelDiagramAction(SubmitDiagramDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.dismiss();
    }
}
