/*
 * Scrolls a Positionable JComponent by dragging. mousePressed records the press point in screen
 * coordinates and the current view position, then attaches a DragMotionListener, which calls
 * moveViewport on each drag. mouseReleased applies a last move, restores the cursor and detaches
 * the listener. pressPoint and startLocation hold values only between a left press and its
 * release.
 */
package app.annotation;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Scrolls a component by dragging it with the left mouse button.
 * The component has to implement the Positionable interface.
 */
public class DragScrollListener extends MouseAdapter {
   /**
    * When true, which is the default, horizontal movement is disabled and x stays 0.
    */
   public void setConstrained(boolean constrained) {
      this.constrained = constrained;
   }

   @Override
   public void mouseReleased(MouseEvent e) {
      // we need to test this since the user may be doing something else other than
      // dragging the mouse
      if (SwingUtilities.isLeftMouseButton(e) && dragListener != null) {
         // A click without a drag also arrives here; only a real drag needs the final move and the
         // cursor reset.
         if (dragging) {
            moveViewport(e);
            dragging = false;
            e.getComponent().setCursor(Cursor.getDefaultCursor());
         }

         // Each press attaches a new motion listener, so removing it on every left release keeps
         // listeners from piling up.
         e.getComponent().removeMouseMotionListener(dragListener);
         dragListener = null;
         startLocation = null;
         pressPoint = null;
      }
   }

   protected final boolean isDragging() {
      return dragging;
   }

   void moveViewport(MouseEvent e) {
      Component comp = e.getComponent();
      JComponent jcomp = (JComponent) comp;
      Rectangle rect = jcomp.getVisibleRect();
      int compWidth = rect.width;
      int compHeight = rect.height;
      Dimension d = jcomp.getPreferredSize();
      int prefWidth = d.width;
      int prefHeight = d.height;
      Point mouseDragLocation = e.getPoint();
      SwingUtilities.convertPointToScreen(mouseDragLocation, comp);
      // Example: pressed at screen (100,200) with the view at (50,80), then dragged to (90,230),
      // gives a diff of (-10,30) and a new position of (60,50), so the content follows the mouse.
      int diffx = mouseDragLocation.x - pressPoint.x;
      int diffy = mouseDragLocation.y - pressPoint.y;
      int newx = startLocation.x - diffx;
      int newy = startLocation.y - diffy;

      // Keeps the visible rectangle inside the preferred size. With a preferred width of 500 and a
      // visible width of 200, x stays between 0 and 300.
      if (newx < 0) {
         newx = 0;
      } else if (newx + compWidth > prefWidth) {
         newx = prefWidth - compWidth;
      }

      if (newy < 0) {
         newy = 0;
      } else if (newy + compHeight > prefHeight) {
         newy = prefHeight - compHeight;
      }

      // Pins an axis at 0 when the content fits. This also replaces the negative value the clamp
      // above yields when the preferred size is smaller than the visible size, for example 150 -
      // 200 = -50.
      if (constrained || prefWidth <= compWidth) {
         newx = 0;
      }

      if (prefHeight <= compHeight) {
         newy = 0;
      }

      ((Positionable) comp).setViewPosition(new Point(newx, newy));
      comp.getParent().doLayout();
   }

   @Override
   public void mousePressed(MouseEvent e) {
      if (SwingUtilities.isLeftMouseButton(e)) {
         pressPoint = e.getPoint();
         Component comp = e.getComponent();
         SwingUtilities.convertPointToScreen(pressPoint, comp);
         // A copy, so later changes to the view position leave the drag origin untouched.
         startLocation = new Point(((Positionable) comp).getViewPosition());
         dragListener = new DragMotionListener(this);
         comp.addMouseMotionListener(dragListener);
      }
   }

   private MouseMotionListener dragListener = null;
   /**
    * Package-visible so DragMotionListener can set it on the first drag.
    */
   boolean dragging = false;
   private Point pressPoint = null;
   private Point startLocation;
   private boolean constrained = true;
}
