/*
 * Resizes a rectangle annotation from its bottom-left corner: the top and right edges stay fixed,
 * the left edge follows the drag and the height changes with dy, and reposition centres the handle
 * on that corner.
 */
package app.annotation;

import java.awt.Dimension;
import java.awt.Point;

class SouthWestHandle extends ResizeHandle
{
  //----------------------------------------------------------------------
  SouthWestHandle(RectangleAnnotation owner, AnnotationComponent component)
  { super(owner, component); }

  //----------------------------------------------------------------------
  protected void resize(int dx, int dy, Point point)
  {
    RectangleAnnotation owner = this.owner;
    int x = owner.getX();
    int y = owner.getY();
    int ax = x + owner.getWidth();
    int height = owner.getHeight();

    x = x + dx;
    
    Dimension minimumSize = owner.getMinimumSize();

    Point viewPortPoint = owner.getEditor().getContentPanel().getViewPosition();

    // The left edge stops at the content origin, or else the width stays at least the minimum: x
    // 50, width 100 and dx 80 give x 130, pulled back to 110.
    if(x + (int)viewPortPoint.getX() < 0)
      x = -(int)viewPortPoint.getX();
    else
    if(ax - x < minimumSize.width)
      x = ax - minimumSize.width;

    height = owner.getHeight() + dy;

    // Keep the height at least the minimum and within the layered pane.
    //
    if(height < minimumSize.height)
      height = minimumSize.height;

    int paneHeight = owner.getEditor().getLayeredPane().getHeight();

    // Checked after the minimum, so the pane's bottom edge wins: y 450 in a pane 480 high limits
    // the height to 30.
    if(y + height > paneHeight)
      height = paneHeight - y;

    owner.setBounds( x, y, ax - x, height);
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
      component.getY() + component.getHeight() -
        (getHeight() / 2));
  }
}
