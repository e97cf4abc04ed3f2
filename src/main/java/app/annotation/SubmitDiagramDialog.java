/*
 * Modal dialog for submitting one diagram: a comment area fills the centre, with Finish project
 * and Keep project checkboxes below it and Submit and Cancel buttons at the bottom.
 * SubmitDiagramAction, CancelDiagramAction and FinishToggleListener read the package-private
 * fields directly, so their names and types are part of that contract. Keep starts unticked and
 * disabled and is enabled only while Finish is ticked.
 */
package app.annotation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SubmitDiagramDialog extends BaseDialog {
    JTextArea commentArea;
    JCheckBox finishCheckBox;
    JCheckBox keepCheckBox;
    Diagram diagram;

    /**
     * The diagram must not be null, because SubmitDiagramAction reads its project both for the
     * modified-annotation check and for the record.
     */
    public SubmitDiagramDialog(Diagram diagram) {
        this.diagram = diagram;
        setLayout(new BorderLayout());
        add(BorderLayout.CENTER, createCommentPanel());
        add(BorderLayout.SOUTH, createButtonPanel());
        setDialogTitle("Submit Diagram");
        setDialogStyle(4);
        setModalDialog(true);
        setDialogSize(410, 240);
    }

    private Component createButtonPanel() {
        ButtonBar buttonBar = new ButtonBar();
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER));
        JButton button = new JButton("Submit");
        panel.add(button);
        button.setMnemonic('s');
        // Submit is the default button and Cancel the cancel button, so the dialog's default and
        // cancel keys reach these same listeners.
        setDefaultButton(button);
        button.addActionListener(new SubmitDiagramAction(this));
        // Each button is also registered with a ButtonBar, which sets both to a width of 75; the
        // buttons themselves are placed in the flow panel.
        buttonBar.addButton(button);
        button = new JButton("Cancel");
        panel.add(button);
        button.setMnemonic('c');
        setCancelButton(button);
        button.addActionListener(new CancelDiagramAction(this));
        buttonBar.addButton(button);
        buttonBar.setButtonWidth(75);
        return panel;
    }

    /**
     * Records CANCEL_OPTION before closing so that the caller sees a cancel.
     */
    final void dismiss() {
        setResult(JOptionPane.CANCEL_OPTION);
        closeDialog();
    }

    private Component createCommentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        JLabel label = new JLabel("Comment: ");
        panel.add(BorderLayout.NORTH, label);
        label.setDisplayedMnemonic('m');
        // setLabelFor makes the label's m mnemonic move focus to the comment area.
        label.setLabelFor(commentArea = new JTextArea());
        panel.add(BorderLayout.CENTER, new JScrollPane(commentArea));
        panel.add(BorderLayout.SOUTH, createSouthPanel());
        return panel;
    }

    private Component createSouthPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(createFinishPanel());
        panel.add(createKeepPanel());
        return panel;
    }

    private Component createFinishPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(BorderLayout.WEST, finishCheckBox = new JCheckBox("Finish project"));
        finishCheckBox.setMnemonic('f');
        // The listener is attached to Finish, but the Keep box is created afterwards in
        // createKeepPanel, so Finish must not change state before construction ends.
        finishCheckBox.addItemListener(new FinishToggleListener(this));
        return panel;
    }

    private Component createKeepPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(BorderLayout.WEST, keepCheckBox = new JCheckBox("Keep project", false));
        keepCheckBox.setMnemonic('k');
        // Keep starts disabled because Finish starts unticked.
        keepCheckBox.setEnabled(false);
        return panel;
    }
}
