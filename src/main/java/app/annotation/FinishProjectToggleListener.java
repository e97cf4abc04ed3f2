/*
 * Keeps the project dialog's Keep checkbox enabled only while Finish project is ticked, and checks
 * again on every change to Finish.
 */
package app.annotation;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FinishProjectToggleListener implements ItemListener {
    final SubmitProjectDialog dialog;

    FinishProjectToggleListener(SubmitProjectDialog dialog) {
        this.dialog = dialog;
    }

    public void itemStateChanged(ItemEvent event) {
        dialog.keepCheckBox.setEnabled(dialog.finishCheckBox.isSelected());
    }
}
