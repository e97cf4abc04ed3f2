/*
 * Deferred check that runs after a mouse event. It acts only when the caret now sits on an image
 * element other than the one recorded as pressed, and that image's view reports it is selected. In
 * that case it shows the popup menu and opens the image properties, both for the original event.
 */
package app.annotation;

import java.awt.event.MouseEvent;

import javax.swing.JEditorPane;
import javax.swing.text.Element;
import javax.swing.text.View;

import sferyx.administration.editors.CustomImageView;
import sferyx.administration.editors.EditorHTMLDocument;

class ImageSelectionTask implements Runnable {

   final MouseEvent event;
   final RichTextEditor editor;

   ImageSelectionTask(RichTextEditor editor, MouseEvent e) {
      super();
      this.editor = editor;
      this.event = e;
   }

   public void run() {
      final JEditorPane ep = editor.owner.editor.getInternalJEditorPane();
      final EditorHTMLDocument document = (EditorHTMLDocument) ep.getDocument();
      final Element element = document.getImageElement(ep.getCaretPosition());
      if (element != null && element != editor.pressedImage) {
         View view = editor.owner.editor.getViewForElement_(element);
         // Only a CustomImageView carries the selected state checked here; images with any other
         // view are ignored.
         if (view instanceof CustomImageView) {
            CustomImageView imageView = (CustomImageView) view;
            if (imageView.isSelected()) {
               editor.displayPopupMenu(event);
               editor.onImagePropertiesClicked(event);
            }
         }
      }
   }

}
