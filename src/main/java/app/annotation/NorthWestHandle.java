/*
 * Resizes a rectangle annotation from its top-left corner: the bottom-right corner (ax, ay) stays
 * fixed while x and y follow the drag, and reposition centres the handle on the top-left corner.
 */
package app.annotation;

import java.awt.Dimension;
import java.awt.Point;

class NorthWestHandle extends ResizeHandle
{
  //----------------------------------------------------------------------
  NorthWestHandle(RectangleAnnotation owner, AnnotationComponent component)
  { super(owner, component); }

  //----------------------------------------------------------------------
  protected void resize(int dx, int dy, Point point)
  {
    RectangleAnnotation owner = this.owner;
    int x = owner.getX();
    int y = owner.getY();
    int ax = x + owner.getWidth();
    int ay = y + owner.getHeight();

    x = x + dx;
    y = y + dy;
    
    Dimension minimumSize = owner.getMinimumSize();

    Point viewPortPoint = owner.getEditor().getContentPanel().getViewPosition();

    // Each edge is clamped to the content origin, or else kept far enough from the fixed corner
    // for the minimum size: with x 50, width 100 and dx 80, x becomes 130 and is pulled back to
    // 110, leaving width 40.
    if(x + (int)viewPortPoint.getX() < 0)
      x = -(int)viewPortPoint.getX();
    else
    if(ax - x < minimumSize.width)
      x = ax - minimumSize.width;

    if(y + (int)viewPortPoint.getY() < 0)
      y = -(int)viewPortPoint.getY();
    else
    if(ay - y < minimumSize.height)
      y = ay - minimumSize.height;

    owner.setBounds( x, y, ax - x, ay - y );
  }

  //----------------------------------------------------------------------
  public void reposition()
  {
    RectangleAnnotation owner = this.owner;

    AnnotationComponent component = owner;

    // Remember the handle has the same dimensions on every edge.
    //
    setLocation(
      component.getX() - (getWidth() / 2),
      component.getY() - (getHeight() / 2));
  }
}
