package app.annotation;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Relays popup menu state as owner property changes: showPopup on open, and disposePopup on both
 * close and cancel.
 */
class PopupVisibilityListenerCopy implements PopupMenuListener {

   final RichTextEditor editor;

   PopupVisibilityListenerCopy(RichTextEditor editor) {
      super();
      this.editor = editor;
   }

   public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      editor.owner.firePropertyChange("showPopup", false, true);
   }

   public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      editor.owner.firePropertyChange("disposePopup", false, true);
   }

   public void popupMenuCanceled(PopupMenuEvent e) {
      editor.owner.firePropertyChange("disposePopup", false, true);
   }

}
