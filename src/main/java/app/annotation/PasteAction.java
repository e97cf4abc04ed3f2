/*
 * Action listener that, each time it fires, pastes the clipboard contents with their formatting
 * into the editor held by the owning panel.
 */
package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ctrl+V of the rich text editor: formatted paste.
 */
class PasteAction implements ActionListener {

   final HtmlEditorPanel owner;
   final ClipboardFormatter formatter;

   PasteAction(HtmlEditorPanel owner, ClipboardFormatter formatter) {
      this.owner = owner;
      this.formatter = formatter;
   }

   public void actionPerformed(ActionEvent e) {
      owner.editor.pasteFormattedTextFromClipboard();
   }

}
