/*
 * Submits the whole project from the project dialog: the Finish and Keep states and the comment go
 * into a SubmissionRecord, and DatabaseConnections.submit sends it. On success the dialog closes
 * with OK_OPTION; an SQLException is shown in an error dialog and passed to
 * ConnectionProvider.handleError.
 */
package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class SubmitProjectAction implements ActionListener {
    final SubmitProjectDialog dialog;

    SubmitProjectAction(SubmitProjectDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        boolean finish = dialog.finishCheckBox.isSelected();
        String comment = dialog.commentArea.getText();
        try {
            SubmissionRecord record = new SubmissionRecord();
            record.finish = finish;
            record.keep = dialog.keepCheckBox.isSelected();
            record.comment = comment;
            // No target diagram is set here, so the record names only the project.
            record.project = dialog.project;
            DatabaseConnections.submit(record);
            // Closed only after the submission; an error leaves it open with the comment.
            dialog.setResult(JOptionPane.OK_OPTION);
            dialog.closeDialog();
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(SwingUtilities.getRoot(dialog),
                    ex.toString(), "Error",
                    JOptionPane.ERROR_MESSAGE);
            ConnectionProvider.handleError(ex);
        }
    }
}
