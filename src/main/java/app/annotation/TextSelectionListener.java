package app.annotation;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Turns a selection made with the mouse in a TextSelector's text into an annotation.
 */
class TextSelectionListener extends MouseAdapter {
   TextSelectionListener(TextSelector selector) {
      this.selector = selector;
   }

   @Override
   public void mouseReleased(MouseEvent e) {
      if (e.getButton() == MouseEvent.BUTTON1) {
         selector.annotateSelection();
      }
   }

   final TextSelector selector;
}
