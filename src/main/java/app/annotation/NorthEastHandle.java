/*
 * Resizes a rectangle annotation from its top-right corner: the bottom and left edges stay fixed
 * while the top and right edges follow the drag, and reposition centres the handle on that corner.
 */
package app.annotation;

import java.awt.Dimension;
import java.awt.Point;

class NorthEastHandle extends ResizeHandle
{
  //----------------------------------------------------------------------
  NorthEastHandle(RectangleAnnotation owner, AnnotationComponent component)
  { super(owner, component); }

  //----------------------------------------------------------------------
  protected void resize(int dx, int dy, Point point)
  {
    RectangleAnnotation owner = this.owner;
    int x = owner.getX();
    int y = owner.getY();
    int width = owner.getWidth();
    int ay = y + owner.getHeight();

    y = y + dy;
    
    Dimension minimumSize = owner.getMinimumSize();

    Point viewPortPoint = owner.getEditor().getContentPanel().getViewPosition();

    // The top may not rise above the content's origin (y plus view position y below 0). Otherwise
    // the height stays at least the minimum: with y 100, height 60 and dy 30, y becomes 130 and is
    // pulled back to 120.
    if(y + (int)viewPortPoint.getY() < 0)
      y = -(int)viewPortPoint.getY();
    else
    if(ay - y < minimumSize.height)
      y = ay - minimumSize.height;

    width = owner.getWidth() + dx;

    // Keep the width between the minimum and the layered pane's edge.
    //
    if(width < minimumSize.width)
      width = minimumSize.width;
    else
    {
      int paneWidth = owner.getEditor().getLayeredPane().getWidth();
      int ax = x + width;

      // Example: with x 400, width 150 and a pane 500 wide, the width becomes 100.
      if(ax > paneWidth)
        width = paneWidth - x;
    }

    owner.setBounds(x, y, width, ay - y);
  }

  //----------------------------------------------------------------------
  public void reposition()
  {
    RectangleAnnotation owner = this.owner;

    AnnotationComponent component = owner;

    // Remember the handle has the same dimensions on every edge.
    //
    setLocation(
      component.getX() + component.getWidth() -
        (getWidth() / 2),
      component.getY() - (getHeight() / 2));
  }
}
