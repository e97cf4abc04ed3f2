/*
 * Drags the end point of a line annotation. A press records the current end point, and each drag
 * places the end at that point plus the offset from the press, clamped to the layered pane, with
 * the start point left in place; the owning component is then refitted.
 */
package app.annotation;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

class EndHandle extends LineHandle
{
  //----------------------------------------------------------------------
  EndHandle(LineAnnotation owner, LineAnnotation component)
  { super(owner, component); }

  //----------------------------------------------------------------------
  protected void press(MouseEvent event)
  {
    super.press(event);
    dragStart = owner.line.getP2();
  }

  //----------------------------------------------------------------------
  protected void drag(int dx, int dy, Point point)
  {
    // dx and dy are offsets from the press position; P1 stays where it is.
    owner.line.setLine(
           owner.line.getP1(),
           clampedPoint(dx, dy, dragStart));
    // Runs after setLine because the new bounds and scaled coordinates are read from the moved
    // line.
    updateFromOwner();
  }

  //----------------------------------------------------------------------
  protected Point2D getHandlePoint()
  { return owner.line.getP2(); }

  //----------------------------------------------------------------------
  private Point2D dragStart;
}
