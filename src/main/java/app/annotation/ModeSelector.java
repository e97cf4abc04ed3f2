/*
 * Reports the chosen mode from two options on the host's owner: LOCAL, SERVER, or null when
 * neither is selected. load builds and initializes a ProjectPanel with its silent flag set. It
 * then queues a ModeLoadTask for that panel on the Swing event thread and returns the panel at
 * once, before the task runs.
 */
package app.annotation;

import javax.swing.SwingUtilities;

class ModeSelector implements ModeSource {

   final ModeHost owner;

   ModeSelector(ModeHost owner) {
      super();
      this.owner = owner;
   }

   public String getMode() {
      String mode = null;
      if (this.owner.owner.localOption.isSelected()) {
         mode = "LOCAL";
      } else if (this.owner.owner.serverOption.isSelected()) {
         mode = "SERVER";
      }
      return mode;
   }

   public RenderHints load() {
      ProjectPanel panel = new ProjectPanel(this.owner.owner.getWindow(), null);
      {
         // initialize with the silent flag set, then restore its previous value
         boolean wasSilent = panel.silent;
         panel.silent = true;
         try {
            panel.initialize();
         } finally {
            panel.silent = wasSilent;
         }
      }
      SwingUtilities.invokeLater(new ModeLoadTask(this.owner, panel));
      return panel;
   }

   public ModeSource getParent() {
      return null;
   }

}
