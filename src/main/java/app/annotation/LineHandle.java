/*
 * Base for the two line endpoint handles. clampedPoint adds the drag offset to a point and clamps
 * it into the layered pane, and updateFromOwner refits the annotation after an endpoint moves.
 * Example: (490,10) plus dx 30 in a 500-wide pane gives (500,10); a negative result becomes 0.
 */
package app.annotation;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

abstract class LineHandle extends PointHandle
{
  //----------------------------------------------------------------------
  protected final Point2D clampedPoint(
                    int dx,
                    int dy,
                    Point2D initialPoint)
  {
    double x = initialPoint.getX() + dx;
    double y = initialPoint.getY() + dy;

    if(x < 0.0)
      x = 0.0;
    else
    {
      // The right edge is the width of the layered pane.
      int width = owner.getEditor().getLayeredPane().getWidth();
      
      if(x > width)
        x = width;
    }

    if(y < 0.0)
      y = 0.0;
    else
    {
      // The bottom edge is the height of the layered pane.
      int height = owner.getEditor().getLayeredPane().getHeight();
      
      if(y > height)
        y = height;
    }

    return new Point2D.Double(x, y);
  }

  //----------------------------------------------------------------------
  LineHandle(LineAnnotation owner, LineAnnotation component)
  {
    super(component);
    this.owner = owner;
  }

  //----------------------------------------------------------------------
  protected final void updateFromOwner()
  {
    // Bounds are taken from the updated line first, and the scaled line is recomputed last, so
    // that the stored diagram coordinates match the moved endpoint.
    Rectangle bounds = owner.getPaddedBounds();
    AnnotationComponent component = getComponent();
    component.setBounds(bounds);
    owner.refreshLayout();
    reposition();
    ((LineAnnotation)component).updateScaledLine();
  }

  //----------------------------------------------------------------------
  final LineAnnotation owner;
}
