/*
 * Clears the editor's additional comments on every kind of document change, whether an insert, a
 * removal or an attribute change. Any edit to the text therefore drops them.
 */
package app.annotation;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class EditorDocumentListener implements DocumentListener {

   final HtmlEditorPanel owner;
   final RichTextEditor editor;

   EditorDocumentListener(RichTextEditor editor, HtmlEditorPanel owner) {
      super();
      this.editor = editor;
      this.owner = owner;
   }

   public void changedUpdate(DocumentEvent e) {
      editor.clearAdditionalComments();
   }

   public void removeUpdate(DocumentEvent e) {
      editor.clearAdditionalComments();
   }

   public void insertUpdate(DocumentEvent e) {
      editor.clearAdditionalComments();
   }

}
