/*
 * Drags the start point of a line annotation. A press records the current start point, and each
 * drag places the start at that point plus the offset from the press, clamped to the layered pane,
 * with the end left in place; the component is then refitted.
 */
package app.annotation;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

class StartHandle extends LineHandle
{
  //----------------------------------------------------------------------
  StartHandle(LineAnnotation owner, LineAnnotation component)
  { super(owner, component); }

  //----------------------------------------------------------------------
  protected Point2D getHandlePoint()
  { return owner.line.getP1(); }

  //----------------------------------------------------------------------
  protected void press(MouseEvent event)
  {
    super.press(event);
    dragStart = owner.line.getP1();
  }

  //----------------------------------------------------------------------
  protected void drag(int dx, int dy, Point point)
  {
    // dx and dy are offsets from the press position; P2 stays where it is.
    owner.line.setLine(clampedPoint(dx, dy, dragStart), owner.line.getP2());
    // Must follow setLine, since the bounds and scaled line are read from the moved line.
    updateFromOwner();
  }

  //----------------------------------------------------------------------
  private Point2D dragStart;
}
