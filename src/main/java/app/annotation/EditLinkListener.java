/*
 * Runs the editor's link-edit handling for one href. It is bracketed by property change events on
 * the owner panel: a popup-show event fires before the edit and a popup-dispose event fires after
 * it.
 */
package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditLinkListener implements ActionListener {

   final String href;
   final RichTextEditor editor;

   EditLinkListener(RichTextEditor editor, String href) {
      super();
      this.editor = editor;
      this.href = href;
   }

   public void actionPerformed(ActionEvent e) {
      editor.owner.firePropertyChange(HtmlEditorPanel.SHOW_POPUP_KEY, false, true);
      RichTextEditor.callHandleLinkEdit(editor, e, href);
      editor.owner.firePropertyChange(HtmlEditorPanel.DISPOSE_POPUP_KEY, false, true);
   }

}
