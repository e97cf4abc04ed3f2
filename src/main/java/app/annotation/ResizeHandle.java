/*
 * Base for the four corner handles. Each drag clears the owner's state and lets the subclass
 * change the owner's bounds. It then repositions every handle to the new bounds, refreshes the
 * owner's layout and clears its state again.
 */
package app.annotation;

import java.awt.Point;

/**
 * A rectangle resize handle.
 */
abstract class ResizeHandle extends ElementHandle
{
  //----------------------------------------------------------------------
  protected abstract void resize(int dx, int dy, Point point);

  //----------------------------------------------------------------------
  protected final void drag(int dx, int dy, Point point)
  {
    owner.clearState();
    resize(dx, dy, point);
    // Runs after resize so that the handles follow the bounds just set.
    refreshOwner();
  }

  //----------------------------------------------------------------------
  private void refreshOwner()
  {
    owner.updateHandles();
    owner.refreshLayout();
    owner.clearState();
  }

  //----------------------------------------------------------------------
  ResizeHandle(RectangleAnnotation owner, AnnotationComponent component)
  {
    super(component);
    this.owner = owner;
  }

  //----------------------------------------------------------------------
  final RectangleAnnotation owner;
}
