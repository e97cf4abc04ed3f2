/*
 * Keeps the owner panel's selection across focus changes. The selection is saved when the editor
 * loses focus and restored when focus returns.
 */
package app.annotation;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class EditorFocusListener extends FocusAdapter {

   final HtmlEditorPanel owner;

   EditorFocusListener(HtmlEditorPanel owner) {
      super();
      this.owner = owner;
   }

   @Override
   public void focusGained(FocusEvent e) {
      this.owner.restoreSelection();
   }

   @Override
   public void focusLost(FocusEvent e) {
      this.owner.saveSelection();
   }

}
