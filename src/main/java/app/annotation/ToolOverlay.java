package app.annotation;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Drag frame drawn over the editor while the overlay is active: a press starts it, dragging and the
 * release size it. Drawn with the outline and grid lines its options ask for.
 */
class ToolOverlay {

   final EditorContext context;
   final OverlayOptions options;
   private boolean active;
   private Point start;
   private Point end;

   ToolOverlay(EditorContext context, OverlayOptions options) {
      this.context = context;
      this.options = options;
   }

   /**
    * While active the overlay takes the mouse moves over the editor.
    */
   boolean isActive() {
      return active;
   }

   boolean isShown() {
      return start != null && end != null;
   }

   void handleMouseMoved(MouseEvent e) {
      if (isActive() && start != null) {
         end = e.getPoint();
      }
   }

   void handleMousePressed(MouseEvent e) {
      if (isActive()) {
         start = e.getPoint();
         end = start;
      }
   }

   void handleMouseDragged(MouseEvent e) {
      handleMouseMoved(e);
   }

   void handleMouseReleased(MouseEvent e) {
      handleMouseMoved(e);
   }

   /**
    * Draws the frame with its origin at (x, y).
    */
   void paint(int x, int y, Graphics g) {
      if (!isShown()) {
         return;
      }
      Rectangle r = new Rectangle(start);
      r.add(end);
      r.translate(x, y);
      if (options.isOutlineVisible()) {
         g.drawRect(r.x, r.y, r.width, r.height);
      }
      for (int i = r.y + options.getVerticalGap(); options.isHorizontalLinesVisible() && options.getVerticalGap() > 0
            && i < r.y + r.height; i += options.getVerticalGap()) {
         g.drawLine(r.x, i, r.x + r.width, i);
      }
      for (int i = r.x + options.getHorizontalGap(); options.isVerticalLinesVisible() && options.getHorizontalGap() > 0
            && i < r.x + r.width; i += options.getHorizontalGap()) {
         g.drawLine(i, r.y, i, r.y + r.height);
      }
   }

   void clear() {
      start = null;
      end = null;
   }

}
