package app.annotation;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.SwingUtilities;

/**
 * A line tool handle.
 */
public abstract class PointHandle extends ElementHandle
{
  //----------------------------------------------------------------------
  protected abstract Point2D getHandlePoint();

  //----------------------------------------------------------------------
  protected Point toScreen(MouseEvent event)
  {
    // The handle is contained within the layered pane, so the position
    // of the event is relative to the handle.
    //
    Point point = event.getPoint();
    // Converts in place from the event's source into screen coordinates, so the result doesn't
    // depend on which component received the event.
    SwingUtilities.convertPointToScreen(
                                   point,
                                   event.getComponent());
    return point;
  }

  //----------------------------------------------------------------------
  protected void save(AnnotationRecord record, Connection db)
    throws SQLException
  {
    // After the base save, the component writes its own points; its state is cleared only after
    // both succeed.
    super.save(record, db);

    AnnotationComponent component = getComponent();
    component.savePoints(record, db);

    component.clearState();
  }

  //----------------------------------------------------------------------
  /**
   * Position the handle so that the center of the handle is on the handle
   * point.
   */
  public final void reposition()
  {
    Point2D point = getHandlePoint();

    // Centers the handle on its point. Example: a 7x7 handle at point (100,50) goes to (97,47),
    // since 7 / 2 is 3.
    setLocation(
      (int)(point.getX() - (getWidth()  / 2)),
      (int)(point.getY() - (getHeight() / 2)));
  }

  //----------------------------------------------------------------------
  public PointHandle(LineAnnotation component)
  { super(component); }
}
