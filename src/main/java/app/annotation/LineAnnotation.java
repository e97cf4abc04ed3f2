/*
 * Paints and hit-tests an annotation drawn as a line between two points, kept in two coordinate
 * spaces: line holds layered-pane pixels and scaledLine holds unzoomed diagram coordinates, linked
 * by the viewport offset (viewport x minus view position x) and the zoom. updateLayout maps
 * scaledLine onto line, while moveTo, handle drags and updateScaledLine map line back; savePoints
 * stores the endpoints as pen points 0 and 1. Two point handles on the editor's handle layer track
 * the endpoints, and painting and containment share one outline built from arrowheads at both
 * ends.
 */
package app.annotation;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

public abstract class LineAnnotation extends AnnotationComponent
{
  //------------------------------------------------------------------------
  public void updateLayout()
  {
    // Size the component from the record, scaled by the current zoom.
    //
    AnnotationRecord record = getElement().getRecord();
    // A record width of 100 at scale 1.5 gives 150 pixels; the cast truncates any fraction.
    double zoom = getScale();
    int width = (int)((double)record.getWidth() * zoom);
    int height = (int)((double)record.getHeight() * zoom);
    setSize(width, height);

    // Get the editor and viewport Point on the diagram.  These points
    // contain the offset we need to position our annotation's line according
    // to its scaled lines coordinates (which are relative to the content
    // frame).
    //
    DiagramEditor editor = getEditor();
    ViewportWrapper viewport = editor.getViewport();
    Point point = editor.getContentPanel().getViewPosition();
    // With viewport x 20 and view position x 50, xOffset is -30, so a scaled x1 of 100 at zoom 2
    // lands at pane x 170. scaledLine is read unchecked, so updateScaledLine must have set it
    // before this runs.
    int xOffset = viewport.getX() - (int)point.getX();
    int yOffset = viewport.getY() - (int)point.getY();

    // Update our line so that it's positioned correctly within the pane.
    //
    line.setLine(scaledLine.getX1() * zoom + xOffset,
                 scaledLine.getY1() * zoom + yOffset,
                 scaledLine.getX2() * zoom + xOffset,
                 scaledLine.getY2() * zoom + yOffset);

    // updateHandles dereferences both handles, so it runs only while they are shown.
    if(hasHandles())
      updateHandles();
  }

  //------------------------------------------------------------------------
  protected HitElement findTarget(DiagramEditor editor, Point point)
  {
    // Ignores the editor and point passed in: it hit-tests the line's end point P2, converted from
    // the parent's coordinates to the content panel's, so the target is whatever lies under the
    // end of the line.
    return getEditor().hitTest(
                      SwingUtilities.convertPoint(
                                         getParent(),
                                         new Point(
                                           (int)line.getP2().getX(),
                                           (int)line.getP2().getY()),
                                         getEditor().getContentPanel()));
  }

  //------------------------------------------------------------------------
  final Rectangle getPaddedBounds()
  {
    // Example at scale 1: a line from (10,10) to (110,10) has bounds (10,10,100,0), and the 12
    // pixel margin turns that into (-2,-2,124,24), giving the thin line a hit area inside the
    // component.
    Rectangle bounds = line.getBounds();
    double margin = LineTool.HIT_MARGIN * getScale();

    bounds.setBounds((int)(bounds.x - margin),
                     (int)(bounds.y - margin),
                     (int)(bounds.width  + (margin * 2.0)),
                     (int)(bounds.height + (margin * 2.0)));
    return bounds;
  }

  //------------------------------------------------------------------------
  public final void refreshBounds()
  {
    // Called after the line changes so the component covers the padded line.
    setBounds(getPaddedBounds());
  }

  //------------------------------------------------------------------------
  public Line2D getLine()
  {
    return line;
  }

  //------------------------------------------------------------------------
  /**
   * Remove our PointHandles from the layered pane, and repaint the rectangle
   * that they covered.
   */
  protected void removeHandles()
  {
    // Repaints before nulling the fields, because repaintBounds reads both handles' bounds.
    JLayeredPane layeredPane = getEditor().getLayeredPane();
    layeredPane.remove(startHandle);
    layeredPane.remove(endHandle);
    repaintBounds();
    startHandle = null;
    endHandle = null;
  }

  //------------------------------------------------------------------------
  /**
   * Repaint the rectangle covered by our PointHandles.
   */
  protected void repaintBounds()
  {
    JLayeredPane layeredPane = getEditor().getLayeredPane();
    Rectangle totalBounds = null;

    // Repaints the union of both handle rectangles; both handles must exist.
    totalBounds = startHandle.getBounds();
    totalBounds.add(endHandle.getBounds());
    layeredPane.repaint(totalBounds);
  }

  //------------------------------------------------------------------------
  /**
   * Add and position our PointHandles, and repaint their bounds.
   */
  protected void addHandles()
  {
    JLayeredPane layeredPane = getEditor().getLayeredPane();
    Rectangle totalBounds = null;

    // Each handle receives this annotation as both its owner and its component.
    layeredPane.add(
        startHandle = new StartHandle(this, this),
        DiagramEditor.HANDLE_LAYER);

    layeredPane.add(
        endHandle = new EndHandle(this, this),
        DiagramEditor.HANDLE_LAYER);

    // The handles are positioned on their endpoints before their bounds are read for the repaint.
    updateHandles();

    totalBounds = startHandle.getBounds();
    totalBounds.add(endHandle.getBounds());
    layeredPane.repaint(totalBounds);
  }

  //------------------------------------------------------------------------
  private PointHandle startHandle = null;
  private PointHandle endHandle = null;

  //------------------------------------------------------------------------
  protected LineAnnotation(DiagramEditor editor, Line2D line)
  {
    super(editor);
    // The given Line2D is stored as is and later changed in place by moveTo and the handles.
    this.line = line;
  }

  //------------------------------------------------------------------------
  protected void savePoints(
                   AnnotationRecord record,
                   Connection db)
    throws SQLException
  {
    // Converts each endpoint back to unzoomed diagram coordinates, as updateScaledLine does: with
    // vpPosX -30 and zoom 2, pane x 170 is stored as 100. Index 0 is P1 and index 1 is P2.
    super.savePoints(record, db);

    Line2D line = getLine();
    int annotationId = record.getId();
    DiagramEditor editor = getEditor();
    double zoom = editor.getZoom();
    ViewportWrapper viewport = editor.getViewport();
    Point point = editor.getContentPanel().getViewPosition();
    int vpPosX = viewport.getX() - (int)point.getX();
    int vpPosY = viewport.getY() - (int)point.getY();

    savePenPoint(
      db,
      (line.getX1() - vpPosX) / zoom,
      (line.getY1() - vpPosY) / zoom,
      annotationId,
      0);
      
    savePenPoint(
      db,
      (line.getX2() - vpPosX) / zoom,
      (line.getY2() - vpPosY) / zoom,
      annotationId,
      1);
  }

  //------------------------------------------------------------------------
  protected void moveTo(int x, int y, boolean followsScroll)
  {
    // The line's extents are used to keep the whole line inside the layered pane when
    // followsScroll is false.
    double minX = Math.min(line.getX1(), line.getX2());
    double maxX = Math.max(line.getX1(), line.getX2());
    double minY = Math.min(line.getY1(), line.getY2());
    double maxY = Math.max(line.getY1(), line.getY2());
    int currentX = getX();
    int currentY = getY();
    int dx = x - currentX;
    int dy = y - currentY;

    // Without followsScroll, the requested location is adjusted so the line's extents stay inside
    // the layered pane: if minX is 5 and dx is -10, x becomes currentX - 5, so the left end stops
    // at 0.
    if(!followsScroll)
    {
      // Constrain the bounds of the move to the layered pane.
      //
      if(minX + dx < 0.0)
      {
        x = (int)(currentX - minX);
        dx = x - currentX;
      }

      if(minY + dy < 0.0)
      {
        y = (int)(currentY - minY);
        dy = y - currentY;
      }

      JLayeredPane layeredPane = getEditor().getLayeredPane();
      int paneWidth = layeredPane.getWidth();
      int paneHeight = layeredPane.getHeight();

      // Moves the line so its far extent meets the pane edge: with pane width 500, maxX 490 and dx
      // 20, x becomes currentX + 10. Because it runs after the left check, it takes precedence
      // when both apply.
      if(maxX + dx > paneWidth)
        x = (int)(paneWidth + currentX - maxX);

      if(maxY + dy > paneHeight)
       y = (int)(paneHeight + currentY - maxY);
    }

    super.moveTo(x, y, followsScroll);

    // The actual location may differ from the requested one, so
    // recalculate the positional differences.
    //
    dx = getX() - currentX;
    dy = getY() - currentY;

    // Both endpoints shift by the same actual delta, so the line keeps its length and direction
    // while following the component.
    Point2D startPoint = line.getP1();
    Point2D endPoint = line.getP2();

    startPoint.setLocation(
      startPoint.getX() + dx,
      startPoint.getY() + dy);

    endPoint.setLocation(
      endPoint.getX() + dx, 
      endPoint.getY() + dy);

    line.setLine(startPoint, endPoint);

    if(hasHandles())
    {
      updateHandles();
    }

    // Only here is the new position copied into scaledLine. When followsScroll is true, the next
    // updateLayout rebuilds the line from the previous scaled coordinates.
    if(!followsScroll)
      updateScaledLine();
  }

  //------------------------------------------------------------------------
  public void updateHandles()
  {
    // Each handle centres itself on its own endpoint; both must exist.
    startHandle.reposition();
    endHandle.reposition();
  }

  //------------------------------------------------------------------------
  // Override those methods from Component for containment and painting.
  //
  public final boolean contains(int x, int y)
  { return createOutline(3.0d, -3.0d).contains(x, y); }

  //------------------------------------------------------------------------
  protected final void paintComponent(Graphics g)
  {
    // Fills the outline with the background colour; the finally block restores the caller's paint
    // even if fill throws.
    Graphics2D g2d = (Graphics2D)g;
    Paint savePaint = g2d.getPaint();
    g2d.setPaint(getBackground());

    try
    {
      g2d.fill(createOutline(0.0d, 0.0d));
    }
    finally
    {
      g2d.setPaint(savePaint);
    }
  }

  //------------------------------------------------------------------------
  protected final void delete(Connection db)
    throws SQLException
  {
    // Removes the pen point rows keyed by this annotation's id, closing the statement in finally,
    // and only then lets the superclass delete the rest.
    Statement stmt = db.createStatement();
    try
    {
      stmt.execute(
        (new StringBuffer(
          "DELETE FROM AnnotationPenPoint WHERE Annotation=")
          .append(getElement().getRecord().getId()))
          .toString());
    }
    finally
    {
      stmt.close();
    }

    super.delete(db);
  }

  //------------------------------------------------------------------------
  private Area createOutline(double arrowMarginX, double arrowMarginY)
  {
    // The outline is a closed four-point path: the left and right points of an arrowhead at P1
    // aimed at basePoint, then those of an arrowhead at the end point aimed back. Width and height
    // are 1.5 plus the margins, times the scale, so at scale 1 painting uses 1.5 by 1.5 and
    // contains() uses 4.5 by -1.5.
    Point2D p1 = line.getP1();
    Point2D p2 = getEndPoint(line);
    double zoom = getScale();
    double distance = GeometryUtil.distance(p1, p2);
    Point2D basePoint = GeometryUtil.pointBetween(p1, p2, distance);
    double width = zoom * (1.5 + arrowMarginX);
    double height = zoom * (1.5 + arrowMarginY);
    ArrowHead head = new ArrowHead(
                            GeometryUtil.toPoint(p1),
                            GeometryUtil.toPoint(basePoint),
                            width,
                            height);
    GeneralPath path = new GeneralPath();
    Point p = head.getLeftPoint();
    int x = getX();
    int y = getY();
    // Subtracting the component's location turns pane coordinates into the component's own, which
    // is the space paintComponent and contains work in.
    path.moveTo(p.x - x, p.y - y);
    p = head.getRightPoint();
    path.lineTo(p.x - x, p.y - y);

    basePoint = GeometryUtil.pointBetween(p2, p1, distance);
    head = new ArrowHead(
                    GeometryUtil.toPoint(p2),
                    GeometryUtil.toPoint(basePoint),
                    width,
                    height);

    p = head.getLeftPoint();
    path.lineTo(p.x - x, p.y - y);
    p = head.getRightPoint();
    path.lineTo(p.x - x, p.y - y);
    path.closePath();

    // toArea also receives both endpoints and the offsets; the default uses only the path.
    return toArea(GeometryUtil.toPoint(p1), path, x, y, GeometryUtil.toPoint(p2));
  }

  //------------------------------------------------------------------------
  protected Point2D getEndPoint(Line2D line)
  {
    // Overridable hook choosing the point the outline runs to; by default it is the line's P2.
    return line.getP2();
  }

  //------------------------------------------------------------------------
  protected Area toArea(
                   Point origin,
                   GeneralPath path,
                   int originOffsetX,
                   int originOffsetY,
                   Point destination)
  {
    return new Area(path);
  }

  //------------------------------------------------------------------------
  protected final Point2D getAnchorPoint(AnchorTarget target)
  { return line.getP1(); }

  //------------------------------------------------------------------------
  public static void savePenPoint(
                 Connection db,
                 double x,
                 double y,
                 int annotationId,
                 int index)
    throws SQLException
  {
    //
    // Make sure the AnnotationPenPoint record exists.
    //
    PenPointRecord penPoint = null;

    // Updates the pen point for this annotation and index if one exists, otherwise inserts one;
    // with several matches, the first returned is used.
    PenPointRecord[] pointArray = PenPointRecord.findWhere(
                db, 
                (new StringBuffer("Annotation=").append(annotationId)
                  .append(" AND AIndex=").append(index))
                  .toString(),
                null);

    if(pointArray != null && pointArray.length > 0)
      penPoint = pointArray[0];

    // A new record is inserted with only its id, index and annotation, and gets its coordinates
    // from the save below.
    if(penPoint == null)
    {
      penPoint = new PenPointRecord();
      penPoint.setId(UniqueIdGenerator.nextId("AnnotationPenPoint"));

      penPoint.setIndex(index);
      penPoint.setAnnotation(annotationId);
      penPoint.insert(db);
    }

    // Coordinates are truncated, so 99.9 is stored as 99.
    penPoint.setX((int)x);
    penPoint.setY((int)y);
    penPoint.save(db);
  }

  //------------------------------------------------------------------------
  public void updateScaledLine()
  {
    // Get the editor and viewport Point on the diagram.  These points
    // contain the offset we need to apply to the location at which the
    // user dropped our lines.
    //
    DiagramEditor editor = getEditor();
    // Inverse of the mapping in updateLayout: with xOffset -30 and zoom 2, pane x 170 gives
    // diagram x 100.
    ViewportWrapper viewport = editor.getViewport();
    Point point = editor.getContentPanel().getViewPosition();
    int xOffset = viewport.getX() - (int)point.getX();
    int yOffset = viewport.getY() - (int)point.getY();
    double zoom = getEditor().getZoom();

    // Save our lines according to the proper diagram coordinates.
    //
    scaledLine = new Line2D.Double(
      (line.getX1() - xOffset) / zoom, 
      (line.getY1() - yOffset) / zoom, 
      (line.getX2() - xOffset) / zoom, 
      (line.getY2() - yOffset) / zoom);
  }

  //------------------------------------------------------------------------
  /**
   * The actual line to paint and reposition.
   */
  Line2D line;

  //------------------------------------------------------------------------
  /**
   * The line in unscaled diagram coordinates, used to reposition the line
   * when the layout is updated.
   */
  private Line2D scaledLine;
}
