package app.annotation;

import java.awt.Component;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Base for panels that build their UI and load data only when ensureInitialized is first called.
 */
abstract class LazyEnabledPanel extends JPanel {
   protected final void refreshEnabled() {
      // Child components are enabled only while the owner has a selection.
      setEnabledRecursive(owner.selection != null, this);
   }

   protected boolean isCollapsible() {
      return false;
   }

   protected final void setEnabledRecursive(boolean enabled, Container container) {
      int count = container.getComponentCount();

      for (int index = 0; index < count; index++) {
         Component child = container.getComponent(index);
         child.setEnabled(enabled);

         // Recurses so children of nested panels follow too.
         if (child instanceof Container) {
            setEnabledRecursive(enabled, (Container) child);
         }
      }
   }

   protected LazyEnabledPanel(EditorPanelFactory owner) {
      this.owner = owner;
      this.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
   }

   protected boolean isBuilt() {
      return this.built;
   }

   /** Marks the data as needing to be reloaded. */
   final void markDirty() {
      dirty = true;
   }

   /** Builds the ui on first call and reloads data if it was marked dirty. */
   final void ensureInitialized() {
      if (!built) {
         // Set before buildUi so a re-entrant call does not build twice.
         built = true;
         buildUi();
         refreshEnabled();
      }

      if (dirty) {
         // Cleared before loading, so markDirty during loadData causes another reload on the next
         // call.
         dirty = false;
         loadData();
      }
   }

   /** Loads data to fill panel. May be called several times to refresh data. */
   protected abstract void loadData();

   /** Builds ui. Called once, on first initialization. */
   protected abstract void buildUi();

   private boolean built = false;
   /**
    * Starts dirty so the first ensureInitialized also loads data.
    */
   private boolean dirty = true;
   final EditorPanelFactory owner;
}
