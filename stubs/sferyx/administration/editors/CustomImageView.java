/*
 * Stand-in for CustomImageView of the commercial sferyx HTML editor (sferyx.administration.editors),
 * which no registry serves. Built on Swing's ImageView with only the members the project calls.
 */
package sferyx.administration.editors;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.ImageView;

/**
 * Image view that knows whether its image is what the editor has selected.
 */
public class CustomImageView extends ImageView {

   public CustomImageView(Element elem) {
      super(elem);
   }

   /**
    * True when the selection spans exactly this view's image.
    */
   public boolean isSelected() {
      if (!(getContainer() instanceof JTextComponent)) {
         return false;
      }
      JTextComponent text = (JTextComponent) getContainer();
      return text.getSelectionStart() == getStartOffset() && text.getSelectionEnd() == getEndOffset();
   }

}
