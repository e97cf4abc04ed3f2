/*
 * Builds a modal dialog for changing the display name and password, with a read-only description
 * and a column of labeled input rows in the north and OK and Cancel buttons in the south. The row
 * builders store the four input fields as they create them and register each label with one shared
 * LabelAligner before alignLabels runs. The buttons' listeners only set the dialog result to the
 * JOptionPane OK or CANCEL value and close the dialog, so the typed values stay in the fields.
 */
package app.annotation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class ChangePasswordDialog extends BaseDialog {
   public ChangePasswordDialog() {
      setDialogTitle("Change Display Name and Password");
      setLayout(new BorderLayout());
      // North gives the content its preferred height. With no Center component, the leftover
      // height of the 400 by 370 dialog stays empty above the buttons.
      add("North", buildContentPanel());
      add("South", buildButtonPanel());
      setDialogSize(400, 370);
      setPadding(4);
      setModalDialog(true);
   }

   private Component buildContentPanel() {
      JPanel result = new JPanel();
      result.setLayout(new BorderLayout());
      result.add("North", buildDescriptionArea());
      result.add("Center", buildFieldsPanel());

      return result;
   }

   private Component buildFieldsPanel() {
      JPanel result = new JPanel();
      result.setBorder(BorderFactory.createEmptyBorder(14, 5, 0, 5));
      result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
      LabelAligner aligner = new LabelAligner();
      result.add(buildCurrentNameRow(aligner));
      result.add(buildPasswordRow(aligner));
      // The 20-pixel strut separates the current name and password from the three new-value rows.
      result.add(Box.createVerticalStrut(20));
      result.add(buildDisplayNameRow(aligner));
      result.add(buildNewPasswordRow(aligner));
      result.add(buildConfirmPasswordRow(aligner));
      // Runs only after all five rows have added their labels to the aligner.
      aligner.alignLabels();

      return result;
   }

   /**
    * Shared row pattern: 2-pixel top and bottom padding, the label in West and the field in Center
    * so the field fills the remaining width, and setLabelFor so that the label's mnemonic (here p)
    * moves focus to the field.
    */
   private Component buildPasswordRow(LabelAligner aligner) {
      JPanel result = new JPanel();
      result.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
      result.setLayout(new BorderLayout());
      JLabel label = new JLabel("Password: ");
      label.setDisplayedMnemonic('p');
      result.add("West", label);
      result.add("Center", passwordField = new JPasswordField());
      label.setLabelFor(passwordField);
      aligner.addLabel(label);

      return result;
   }

   /**
    * A plain text field, so the new display name is shown as typed rather than masked.
    */
   private Component buildDisplayNameRow(LabelAligner aligner) {
      JPanel result = new JPanel();
      result.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
      result.setLayout(new BorderLayout());
      JLabel label = new JLabel("New display name: ");
      label.setDisplayedMnemonic('n');
      result.add("West", label);
      result.add("Center", displayNameField = new JTextField());
      label.setLabelFor(displayNameField);
      aligner.addLabel(label);

      return result;
   }

   private Component buildNewPasswordRow(LabelAligner aligner) {
      JPanel result = new JPanel();
      result.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
      result.setLayout(new BorderLayout());
      JLabel label = new JLabel("New password: ");
      // Uses e because n already belongs to the display-name row.
      label.setDisplayedMnemonic('e');
      result.add("West", label);
      result.add("Center", newPasswordField = new JPasswordField());
      label.setLabelFor(newPasswordField);
      aligner.addLabel(label);

      return result;
   }

   private Component buildConfirmPasswordRow(LabelAligner aligner) {
      JPanel result = new JPanel();
      result.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
      result.setLayout(new BorderLayout());
      JLabel label = new JLabel("New password again: ");
      // Uses w because p and e are taken by the earlier password rows.
      label.setDisplayedMnemonic('w');
      result.add("West", label);
      result.add("Center", confirmPasswordField = new JPasswordField());
      label.setLabelFor(confirmPasswordField);
      aligner.addLabel(label);

      return result;
   }

   /**
    * The value is a fixed placeholder label, not an input, so this row sets no mnemonic or
    * labelFor. Its label still joins the aligner.
    */
   private Component buildCurrentNameRow(LabelAligner aligner) {
      JPanel result = new JPanel();
      result.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
      result.setLayout(new BorderLayout());
      JLabel label = new JLabel("Display name: ");
      result.add("West", label);
      result.add("Center", new JLabel("<current display name>"));
      aligner.addLabel(label);

      return result;
   }

   private Component buildDescriptionArea() {
      JTextArea result = new JTextArea("Display name - the name display to other user.\n\n" +
              "Password - login password. Leave new password fields blank if you do not want to change it. " +
              "Current password is required if you want to change password.");
      // Being read-only, disabled, transparent and drawn in the label font and label foreground,
      // the area reads as a wrapped label rather than an input.
      result.setEditable(false);
      result.setEnabled(false);
      result.setDisabledTextColor(UIManager.getColor("Label.foreground"));
      result.setOpaque(false);
      result.setFont(UIManager.getFont("Label.font"));
      result.setLineWrap(true);
      result.setWrapStyleWord(true);
      result.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Description"),
              BorderFactory.createEmptyBorder(10, 8, 10, 4)));

      return result;
   }

   /**
    * OK becomes the dialog's default button and Cancel its cancel button. Each is wired to a
    * listener that stores the result and closes the dialog.
    */
   private Component buildButtonPanel() {
      JPanel result = new JPanel();
      result.setLayout(new FlowLayout(FlowLayout.CENTER));
      ButtonBar buttonBar = new ButtonBar();
      JButton button = new JButton("OK");
      result.add(button);
      button.setMnemonic('o');
      setDefaultButton(button);
      button.addActionListener(new OkActionListener(this));
      buttonBar.addButton(button);
      button = new JButton("Cancel");
      result.add(button);
      button.setMnemonic('c');
      setCancelButton(button);
      button.addActionListener(new CancelActionListener(this));
      buttonBar.addButton(button);
      buttonBar.setButtonWidth(75);

      return result;
   }

   /**
    * Set by the row builders while the constructor runs, so they are non-null once construction
    * ends.
    */
   private JPasswordField passwordField;
   private JPasswordField newPasswordField;
   private JPasswordField confirmPasswordField;
   private JTextField displayNameField;
}
