package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowPopupActionListener implements ActionListener {

   final String name;
   final RichTextEditor editor;

   ShowPopupActionListener(RichTextEditor editor, String name) {
      super();
      this.editor = editor;
      this.name = name;
   }

   /**
    * Fires showPopup before the hyperlink property handling and disposePopup after it. If the
    * handling throws, disposePopup is not fired.
    */
   public void actionPerformed(ActionEvent e) {
      editor.owner.firePropertyChange("showPopup", false, true);
      RichTextEditor.callHandleLinkEdit(editor, e, name);
      editor.owner.firePropertyChange("disposePopup", false, true);
   }

}
