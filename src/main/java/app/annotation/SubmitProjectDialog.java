package app.annotation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SubmitProjectDialog extends BaseDialog {
    JTextArea commentArea;
    JCheckBox finishCheckBox;
    JCheckBox keepCheckBox;
    Project project;

    public SubmitProjectDialog(Project project) {
        // Modal dialog for submitting a whole project, built like the diagram dialog, except that
        // Finish starts ticked and Keep starts enabled but unticked. SubmitProjectAction,
        // CancelProjectAction and FinishProjectToggleListener read the package-private fields
        // directly. Cancel sets CANCEL_OPTION and a successful submit sets OK_OPTION before each
        // closes the dialog.
        this.project = project;
        setLayout(new BorderLayout());
        add(BorderLayout.CENTER, createCommentPanel());
        add(BorderLayout.SOUTH, createButtonPanel());
        setDialogTitle("Submit Project");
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
        // Submit is the default button and Cancel the cancel button, so the default and cancel
        // keys reach these same listeners.
        setDefaultButton(button);
        button.addActionListener(new SubmitProjectAction(this));
        // Each button is also registered with a ButtonBar, which sets both to a width of 75.
        buttonBar.addButton(button);
        button = new JButton("Cancel");
        panel.add(button);
        button.setMnemonic('c');
        setCancelButton(button);
        button.addActionListener(new CancelProjectAction(this));
        buttonBar.addButton(button);
        buttonBar.setButtonWidth(75);
        return panel;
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
        // Finish is ticked before the listener is attached, so no event fires here; an event would
        // reach a Keep box that is not created yet.
        finishCheckBox.setSelected(true);
        finishCheckBox.addItemListener(new FinishProjectToggleListener(this));
        return panel;
    }

    private Component createKeepPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // Keep is created ticked and unticked again below, so it ends up unticked; it is enabled
        // to match the ticked Finish box.
        panel.add(BorderLayout.WEST, keepCheckBox = new JCheckBox("Keep project", true));
        keepCheckBox.setMnemonic('k');
        keepCheckBox.setEnabled(true);
        keepCheckBox.setSelected(false);
        return panel;
    }

}
