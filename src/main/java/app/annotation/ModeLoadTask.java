package app.annotation;

import javax.swing.JOptionPane;

/**
 * Loads the chosen mode into a new project panel: Server signs in to the team server with the
 * current connection and enables Download and Refresh; Local works from the local database only.
 */
class ModeLoadTask implements Runnable {

   final ModeHost host;
   final ProjectPanel panel;

   ModeLoadTask(ModeHost host, ProjectPanel panel) {
      this.host = host;
      this.panel = panel;
   }

   public void run() {
      boolean signedIn = false;
      if ("SERVER".equals(new ModeSelector(this.host).getMode())) {
         String key = AppContextHolder.getInstance().getContext().getRepository()
               .signIn(this.host.item.getUserName(), this.host.item.getPassword());
         this.host.item.setSessionKey(key);
         signedIn = key != null;
         if (!signedIn && !this.panel.silent) {
            JOptionPane.showMessageDialog(this.panel.getFrame(), "Cannot sign in to the team server");
         }
      }
      this.panel.downloadButton.setEnabled(signedIn);
      this.panel.refreshButton.setEnabled(signedIn);
   }
}
