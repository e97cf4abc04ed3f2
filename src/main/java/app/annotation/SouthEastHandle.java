/*
 * Resizes a rectangle annotation from its bottom-right corner: the location stays put and only the
 * size changes, and reposition centres the handle on that corner.
 */
package app.annotation;

import java.awt.Dimension;
import java.awt.Point;

class SouthEastHandle extends ResizeHandle
{
  //----------------------------------------------------------------------
  SouthEastHandle(RectangleAnnotation owner, AnnotationComponent component)
  { super(owner, component); }

  //----------------------------------------------------------------------
  protected void resize(int dx, int dy, Point point)
  {
    RectangleAnnotation owner = this.owner;
    
    Dimension minimumSize = owner.getMinimumSize();
    int width = owner.getWidth() + dx;

    // Keep the width between the minimum and the layered pane's edge.
    //
    if(width < minimumSize.width)
      width = minimumSize.width;
    else
    {
      int paneWidth = owner.getEditor().getLayeredPane().getWidth();
      int x = owner.getX();
      int ax = x + width;

      // Width is checked against the pane only when it is above the minimum: x 400, width 150 and
      // a pane 500 wide give 100.
      if(ax > paneWidth)
        width = paneWidth - x;
    }

    int height = owner.getHeight() + dy;

    // The pane check comes after the minimum and always applies, so near the bottom of the pane it
    // decides: y 450 in a pane 480 high gives height 30, below the minimum of 40.
    if(height < minimumSize.height)
      height = minimumSize.height;
    
    int paneHeight = owner.getEditor().getLayeredPane().getHeight();
    int y = owner.getY();

    if(y + height > paneHeight)
      height = paneHeight - y;

    owner.setSize(width, height);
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
      component.getY() + component.getHeight() -
        (getHeight() / 2));
  }
}
