package app.annotation;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Shows the progress of one project download in its progress row.
 */
class ProjectStreamLoader {

   final UpdateCheckThread thread;
   final ProgressProjectRow row;

   ProjectStreamLoader(UpdateCheckThread thread, ProgressProjectRow row) {
      this.thread = thread;
      this.row = row;
   }

   /** After each entry of the stream: the bar shows done of done + 1. */
   void progress(final int entriesDone) {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            JProgressBar bar = row.getProgressBar();
            bar.setMaximum(entriesDone + 1);
            bar.setValue(entriesDone);
         }
      });
   }

   /** At the end of the stream: the bar is full. */
   void done() {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            JProgressBar bar = row.getProgressBar();
            bar.setValue(bar.getMaximum());
         }
      });
   }
}
