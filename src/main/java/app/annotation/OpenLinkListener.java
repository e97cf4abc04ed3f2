/*
 * Binds one link target to a menu action: each activation passes the event and the stored href to
 * RichTextEditor.callHandleLinkAction together with the stored editor.
 */
package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the stored link through the editor's link handler.
 */
class OpenLinkListener implements ActionListener {

   final String href;
   final RichTextEditor editor;

   OpenLinkListener(RichTextEditor editor, String href) {
      super();
      this.editor = editor;
      this.href = href;
   }

   public void actionPerformed(ActionEvent e) {
      RichTextEditor.callHandleLinkAction(editor, e, href);
   }

}
