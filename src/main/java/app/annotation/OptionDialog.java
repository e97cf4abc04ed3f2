package app.annotation;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A small "Refreshing..." window with a running bar, shown while a task thread runs and closed
 * when it ends.
 */
class OptionDialog extends JDialog {

   private Thread task;

   private OptionDialog(Frame owner, boolean modal) {
      super(owner, "Refresh", modal);
      JPanel panel = new JPanel(new BorderLayout(0, 8));
      panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
      panel.add(new JLabel("Refreshing\u2026"), BorderLayout.NORTH);
      JProgressBar bar = new JProgressBar();
      bar.setIndeterminate(true);
      panel.add(bar, BorderLayout.CENTER);
      setContentPane(panel);
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      pack();
      setLocationRelativeTo(owner);
   }

   static OptionDialog create(Frame owner, boolean modal) {
      return new OptionDialog(owner, modal);
   }

   void setTask(Thread task) {
      this.task = task;
   }

   /** Shows the window while the task is alive; a watcher closes it when the task ends. */
   void showDialog() {
      new Thread() {
         public void run() {
            try {
               task.join();
            } catch (InterruptedException e) {
               ErrorLog.log(e);
            }
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  dispose();
               }
            });
         }
      }.start();
      if (this.task.isAlive()) {
         setVisible(true);
      }
   }
}
