package app.annotation;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Shows a content panel in a dialog window on an owner window. A BaseDialog content gives the
 * window its title, size, modality and its default and cancel buttons.
 */
class ViewController {

   private final Window owner;
   private final boolean modal;
   private Component content;

   private ViewController(Window owner, boolean modal) {
      this.owner = owner;
      this.modal = modal;
   }

   /** The owner is the component when it is a window, else its window ancestor (null allowed). */
   static ViewController forComponent(Component component, boolean modal) {
      Window owner = component == null || component instanceof Window ? (Window) component
            : SwingUtilities.getWindowAncestor(component);
      return new ViewController(owner, modal);
   }

   void setContent(Component content) {
      this.content = content;
   }

   /** Builds the window, centres it on the owner and shows it; a modal one blocks until closed. */
   void showDialog() {
      JDialog dialog = new JDialog(this.owner);
      dialog.setModal(this.modal);
      dialog.getContentPane().add(this.content);
      dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      if (this.content instanceof BaseDialog) {
         BaseDialog base = (BaseDialog) this.content;
         dialog.setTitle(base.getDialogTitle());
         dialog.setModal(this.modal || base.isModalDialog());
         dialog.getRootPane().setDefaultButton(base.getDefaultButton());
         final JButton cancel = base.getCancelButton();
         if (cancel != null) {
            dialog.getRootPane().registerKeyboardAction(new AbstractAction() {
               public void actionPerformed(ActionEvent e) {
                  cancel.doClick();
               }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
            dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            dialog.addWindowListener(new WindowAdapter() {
               @Override
               public void windowClosing(WindowEvent e) {
                  cancel.doClick();
               }
            });
         }
         if (base.getDialogSize() != null) {
            dialog.setSize(base.getDialogSize());
         } else {
            dialog.pack();
         }
      } else {
         dialog.pack();
      }
      dialog.setLocationRelativeTo(this.owner);
      dialog.setVisible(true);
   }
}
