package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Applies the text component action named by the stored name to the editor.
 */
class NamedActionListener implements ActionListener {

   final String name;
   final RichTextEditor editor;

   NamedActionListener(RichTextEditor editor, String name) {
      super();
      this.editor = editor;
      this.name = name;
   }

   public void actionPerformed(ActionEvent e) {
      RichTextEditor.callHandleLinkAction(editor, e, name);
   }

}
