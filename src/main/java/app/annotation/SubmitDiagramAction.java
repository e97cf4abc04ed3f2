/*
 * Handles the Submit button of the diagram dialog. It reads the Finish and Keep checkboxes, and
 * when finishing it scans every other diagram of the project for a context whose annotation set is
 * modified. If one is found, a modal choice lets the user submit only this diagram without
 * finishing, submit the whole project, or cancel. The outcome goes into a SubmissionRecord, in
 * which a null target stands for the whole project, and DatabaseConnections.submit sends it.
 * Success closes the dialog with OK_OPTION; an SQLException is shown in an error dialog and passed
 * to ConnectionProvider.handleError.
 */
package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.SQLException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Submits work for the current diagram only, and optionally completes the
 * project
 */
class SubmitDiagramAction implements ActionListener {
    final SubmitDiagramDialog dialog;

    SubmitDiagramAction(SubmitDiagramDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        boolean finish = dialog.finishCheckBox.isSelected();
        // Keep is read once here and is sent unchanged even if Finish is unticked below.
        boolean keep = dialog.keepCheckBox.isSelected();
        boolean proceed = true;
        // This starts as the current diagram and is set to null only when the user chooses to
        // submit the whole project.
        Diagram targetOnly = dialog.diagram;
        if (finish) {
            Diagram[] diagrams = dialog.diagram.getProject().getDiagrams();
            boolean unsubmittedDiagrams = false;
            int d = 0;
            int len = diagrams.length;
            // Both loops stop at the first modified annotation set. The current diagram is skipped
            // by identity, and a diagram whose contexts are null counts as unmodified.
            while (!unsubmittedDiagrams && d < len) {
                Diagram other = diagrams[d];
                if (dialog.diagram != other) {
                    DiagramContext[] contexts = other.getContexts();
                    if (contexts != null) {
                        int n = contexts.length;
                        int c = 0;
                        while (!unsubmittedDiagrams && c < n) {
                            DiagramContext context = contexts[c];
                            ImageAnnotationSet annSet = context.getAnnotationSet();
                            if (annSet.isModified())
                                unsubmittedDiagrams = true;
                            c++;
                        }
                    }
                }
                d++;
            }
            if (unsubmittedDiagrams) {
                final String SUBMIT_ONLY = "Submit diagram but not finish project";
                final String SUBMIT_ALL = "Submit whole project";
                final String CANCEL = "Cancel";
                ViewController controller =
                        ViewController.forComponent(SwingUtilities.getRoot(dialog), true);
                // The three labels are matched back by equals on the returned option, so the label
                // strings and the comparisons below must stay the same.
                ChoiceOptions options = new ChoiceOptions("Cannot Finish Project",
                        "There are modified annotations in other " +
                                "diagrams. You cannot finish the project unless you " +
                                "submit the whole project.", (JOptionPane.INFORMATION_MESSAGE), new String[]{SUBMIT_ONLY, SUBMIT_ALL, CANCEL}, SUBMIT_ONLY, CANCEL, new char[]{'s', 'u', 'c'},
                        new int[]{KeyEvent.VK_S, KeyEvent.VK_U, KeyEvent.VK_C});
                controller.setContent(options);
                controller.showDialog();
                // A response matching none of the three options leaves finish, target and proceed
                // unchanged.
                String response = options.getSelectedOption();
                if (CANCEL.equals(response))
                    proceed = false;
                else if (SUBMIT_ONLY.equals(response)) {
                    finish = false;
                    // Unticking Finish also fires FinishToggleListener, which disables Keep, but
                    // the keep value read earlier is still used in the record.
                    dialog.finishCheckBox.setSelected(false);
                } else if (SUBMIT_ALL.equals(response)) {
                    targetOnly = null;
                }
            }
        }
        if (proceed) {
            String comment = dialog.commentArea.getText();
            try {
                SubmissionRecord record = new SubmissionRecord();
                record.finish = finish;
                record.keep = keep;
                record.comment = comment;
                // The project comes from the diagram both for a single-diagram submission and for
                // a whole-project submission.
                record.project = dialog.diagram.getProject();
                record.target = targetOnly;
                DatabaseConnections.submit(record);
                // The dialog closes only after the database call; an SQLException leaves it open.
                dialog.setResult(JOptionPane.OK_OPTION);
                dialog.closeDialog();
            } catch (SQLException ex) {
                JOptionPane.showMessageDialog(SwingUtilities.getRoot(dialog),
                        ex.toString(), "Error",
                        JOptionPane.ERROR_MESSAGE);
                // The error is shown to the user first and then passed on for connection handling.
                ConnectionProvider.handleError(ex);
            }
        }
    }
}
