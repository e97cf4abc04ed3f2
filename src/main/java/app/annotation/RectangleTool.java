/*
 * Draws a rectangle annotation by dragging. begin records the press point, dragTo sets the
 * component to the rectangle spanning that point and the current one in any direction, and
 * enforceMinimumSize grows an undersized component about its centre. reset clears the press point.
 */
package app.annotation;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Icon;

/**
 * Provides common methods for rectangular annotation tools.
 */
public abstract class RectangleTool extends DrawAction
{
  //----------------------------------------------------------------------
  protected void enforceMinimumSize()
  {
    AnnotationComponent component = getComponent();

    int width = component.getWidth();
    int height = component.getHeight();
    Dimension minimumSize = component.getMinimumSize();
    boolean positionChanged = false;

    if(width < minimumSize.width)
    {
      width = minimumSize.width;
      positionChanged = true;
    }

    if(height < minimumSize.height)
    {
      height = minimumSize.height;
      positionChanged = true;
    }

    // Example: 10 by 20 at (100,100) with a minimum of 40 by 40 becomes 40 by 40 at (85,90),
    // keeping the centre at (105,110).
    if(positionChanged)
    {
      component.setBounds(
                  component.getX() + (component.getWidth() / 2) - (width / 2),
                  component.getY() + (component.getHeight() / 2) - (height / 2),
                  width,
                  height);
    }

    super.enforceMinimumSize();
  }

  //----------------------------------------------------------------------
  protected RectangleTool(Icon icon, DiagramEditor editor)
  {
    super(icon, editor);
    addActionListener(new DiagramDropHandler(this));
  }

  //----------------------------------------------------------------------
  protected final boolean begin(Point p)
  {
    startPoint = p;
    return true;
  }

  //------------------------------------------------------------------------
  protected final void dragTo(Point point)
  {
    // Starting from an empty rectangle at the press point, add stretches it to include the current
    // point, so dragging up or left works too.
    Rectangle bounds = new Rectangle(startPoint);
    bounds.add(point);
    getComponent().setBounds(bounds);
  }

  //----------------------------------------------------------------------
  protected void reset()
  {
    super.reset();
    startPoint = null;
  }

  //------------------------------------------------------------------------
  private Point startPoint;
}
