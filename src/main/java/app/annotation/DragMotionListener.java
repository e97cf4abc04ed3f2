/*
 * Motion listener attached only between a left press and its release. On the first left drag it
 * flags the owner as dragging and shows the move cursor, then it moves the viewport on every left
 * drag event.
 */
package app.annotation;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.SwingUtilities;

class DragMotionListener extends MouseMotionAdapter {
   DragMotionListener(DragScrollListener owner) {
      this.owner = owner;
   }

   @Override
   public void mouseDragged(MouseEvent e) {
      if (SwingUtilities.isLeftMouseButton(e)) {
         if (!owner.dragging) {
            owner.dragging = true;
            e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
         }

         owner.moveViewport(e);
      }
   }

   final DragScrollListener owner;
}
