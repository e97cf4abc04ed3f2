/*
 * Debug aid: when debug logging is enabled, a middle-button press writes the owner panel's current
 * HTML to the error log. Any other press does nothing.
 */
package app.annotation;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class EditorMiddleClickAdapter extends MouseAdapter {

   final HtmlEditorPanel owner;
   final RichTextEditor editor;

   EditorMiddleClickAdapter(RichTextEditor editor, HtmlEditorPanel owner) {
      super();
      this.editor = editor;
      this.owner = owner;
   }

   @Override
   public void mousePressed(MouseEvent e) {
      if (ErrorLog.isDebugEnabled()) {
         if (e.getButton() == MouseEvent.BUTTON2) {
            ErrorLog.log(editor.owner.getHtml() + "");
         }
      }
   }

}
