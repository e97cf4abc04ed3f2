/*
 * Mirrors popup menu visibility onto the owner panel as property change events. Showing fires the
 * show key, while both hiding and cancelling fire the dispose key, so listeners get a dispose on
 * either path.
 */
package app.annotation;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class PopupVisibilityListener implements PopupMenuListener {

   final RichTextEditor editor;

   PopupVisibilityListener(RichTextEditor editor) {
      super();
      this.editor = editor;
   }

   public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      editor.owner.firePropertyChange(HtmlEditorPanel.SHOW_POPUP_KEY, false, true);
   }

   public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      editor.owner.firePropertyChange(HtmlEditorPanel.DISPOSE_POPUP_KEY, false, true);
   }

   public void popupMenuCanceled(PopupMenuEvent e) {
      editor.owner.firePropertyChange(HtmlEditorPanel.DISPOSE_POPUP_KEY, false, true);
   }

}
