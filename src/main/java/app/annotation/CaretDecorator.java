package app.annotation;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JEditorPane;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;

/**
 * Decoration of the caret of a pane. While active the caret counts as a decoration: a point near it
 * is over the decoration, and a popup menu opened there starts with its items.
 */
class CaretDecorator {

   final JEditorPane pane;
   private boolean active;

   CaretDecorator(JEditorPane pane) {
      this.pane = pane;
   }

   void setActive(boolean active) {
      this.active = active;
      refresh();
   }

   void refresh() {
      pane.repaint();
   }

   boolean isOverDecoration(Point p) {
      if (!active) {
         return false;
      }
      try {
         Rectangle2D caret = pane.modelToView2D(pane.getCaretPosition());
         if (caret == null) {
            return false;
         }
         Rectangle area = caret.getBounds();
         area.grow(2, 0);
         return area.contains(p);
      } catch (BadLocationException e) {
         return false;
      }
   }

   JPopupMenu createPopupMenu(int x, int y, int tolerance) {
      JPopupMenu menu = new JPopupMenu();
      fillPopupMenu(menu, x, y, tolerance);
      return menu;
   }

   /**
    * Adds the decoration's items at (x, y); the caret decoration has no items of its own.
    */
   void fillPopupMenu(JPopupMenu menu, int x, int y, int tolerance) {
   }

}
