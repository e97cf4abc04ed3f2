package app.annotation;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The content of a dialog window. It carries the window's title, size, modality, default and
 * cancel buttons; ViewController builds the window around it.
 */
abstract class BaseDialog extends JPanel {

   private String dialogTitle;
   private Dimension dialogSize;
   private boolean modalDialog;
   private JButton defaultButton;
   private JButton cancelButton;

   void setDialogTitle(String title) {
      this.dialogTitle = title;
   }

   String getDialogTitle() {
      return this.dialogTitle;
   }

   void setDialogSize(int width, int height) {
      this.dialogSize = new Dimension(width, height);
   }

   Dimension getDialogSize() {
      return this.dialogSize;
   }

   void setPadding(int padding) {
      setBorder(BorderFactory.createEmptyBorder(padding, padding, padding, padding));
   }

   /** No window setting reads a style. */
   void setDialogStyle(int style) {
   }

   void setModalDialog(boolean modal) {
      this.modalDialog = modal;
   }

   boolean isModalDialog() {
      return this.modalDialog;
   }

   /** The button that Enter presses. */
   void setDefaultButton(JButton button) {
      this.defaultButton = button;
   }

   JButton getDefaultButton() {
      return this.defaultButton;
   }

   /** The button that Esc and the window's close box press. */
   void setCancelButton(JButton button) {
      this.cancelButton = button;
   }

   JButton getCancelButton() {
      return this.cancelButton;
   }

   /** The result (0 = OK, 2 = Cancel, as JOptionPane); nothing reads it back. */
   void setResult(int result) {
   }

   /** Disposes the window that holds this panel. */
   void closeDialog() {
      Window window = SwingUtilities.getWindowAncestor(this);
      if (window != null) {
         window.dispose();
      }
   }
}
