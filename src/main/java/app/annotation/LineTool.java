/*
 * Draws a line annotation by dragging. begin starts a zero-length line at the press point, dragTo
 * moves its end and sizes the component to the line's bounds padded by HIT_MARGIN times the zoom,
 * and commit persists the result. dragTo and commit read the line that begin created; reset sets
 * it back to null.
 */
package app.annotation;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * Provides common methods for drawing line tools.
 */
public abstract class LineTool extends DrawAction
{
  //------------------------------------------------------------------------
  public static final int HIT_MARGIN = 12;

  //------------------------------------------------------------------------
  protected LineTool(Icon icon, DiagramEditor editor)
  {
    super(icon, editor);
  }

  //------------------------------------------------------------------------
  protected final Line2D getLine()
  { return line; }

  //------------------------------------------------------------------------
  protected final boolean begin(Point p)
  {
    line = new Line2D.Double(p, p);
    return true ;
  }

  //------------------------------------------------------------------------
  protected final void reset()
  {
    super.reset();
    line = null;
  }

  //------------------------------------------------------------------------
  protected final boolean canDrag()
  { return true; }

  //------------------------------------------------------------------------
  protected final void commit(
                 AnnotationRecord record,
                 Connection db,
                 Annotation annotation)
    throws SQLException
  {
    super.commit(record, db, annotation);

    AnnotationComponent component = getComponent();
    LineAnnotation lineAnnotation = (LineAnnotation)component;
    Point2D p2 = line.getP2();
    Point2D p1 = line.getP1();

    if(p1.equals(p2))
    {
      // Make a default line.
      //
      double x = p1.getX();
      double y = p1.getY();
      line.setLine(x, y, x + 60, y);
      // setLine copies the tool's coordinates into the annotation's own line, which is then mapped
      // to diagram coordinates and has its bounds refitted.
      lineAnnotation.getLine().setLine(line);

      // Save the scaled position based on the viewport's offset.
      lineAnnotation.updateScaledLine();
      lineAnnotation.refreshBounds();
      // Re-read because setLine changed the end point; both the hit test and the saved end point
      // use it.
      p2 = line.getP2();
    }

    // The end point is converted from the component's parent to the content panel's coordinates,
    // which is where hitTest works.
    Point point = SwingUtilities.convertPoint(
                                   component.getParent(),
                                   new Point(
                                   (int)p2.getX(),
                                   (int)p2.getY()),
                                   getDiagram().getContentPanel());

    HitElement target = getDiagram().hitTest(point);

    // Only a hit on an AnnotationTarget attaches the annotation; the target id and model id are
    // saved on the record first.
    if(target instanceof AnnotationTarget)
    {
      record.setTargetId(target.getTarget().getId());
      record.setTargetType(target.getOwner().getModel().getId());
      record.save(db);
      annotation.setElement(target);
    }

    int annotationId = record.getId();
    DiagramEditor editor = getDiagram();
    ViewportWrapper viewport = editor.getViewport();
    Point p = editor.getContentPanel().getViewPosition();
    // These are the negated viewport offsets, so adding them subtracts the offset: viewport x 20
    // and view position x 50 give 30, and pane x 170 at zoom 2 is stored as 100.
    int vpPosX = -viewport.getX() + (int)p.getX();
    int vpPosY = -viewport.getY() + (int)p.getY();
    double zoom = getDiagram().getZoom();

    savePenPoint(zoom, db, annotationId, line.getP1(), 0, vpPosX, vpPosY);
    savePenPoint(zoom, db, annotationId, p2, 1, vpPosX, vpPosY);

    lineAnnotation.updateScaledLine();
  }

  //------------------------------------------------------------------------
  public static void savePenPoint(
                 double zoom,
                 Connection db,
                 int annotationId,
                 Point2D point,
                 int index,
                 int vpPosX,
                 int vpPosY)
    throws SQLException
  {
    //
    // Create the AnnotationPenPoint record.
    //
    PenPointRecord penPoint = new PenPointRecord();
    // Always inserts a new record without looking for an existing one; coordinates are truncated
    // after dividing by the zoom.
    penPoint.setIndex(index);
    penPoint.setAnnotation(annotationId);
    penPoint.setId(UniqueIdGenerator.nextId("AnnotationPenPoint"));

    penPoint.setX((int)((point.getX() + vpPosX) / zoom));
    penPoint.setY((int)((point.getY() + vpPosY) / zoom));
    penPoint.insert(db);
  }

  //------------------------------------------------------------------------
  protected final void dragTo(Point point)
  {
    // P1 stays at the press point. At zoom 1.5 the margin is 18 pixels on every side.
    line.setLine(line.getP1(), point);

    Rectangle bounds = line.getBounds();
    double margin = getDiagram().getZoom() * HIT_MARGIN;

    bounds.setBounds(
      bounds.x - (int)margin,
      bounds.y - (int)margin,
      bounds.width  + (int)(margin * 2),
      bounds.height + (int)(margin * 2));

    getComponent().setBounds(bounds);
  }

  //------------------------------------------------------------------------
  private Line2D line;
}
