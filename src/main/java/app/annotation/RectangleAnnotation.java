/*
 * Paints a rectangle annotation as a ring between an outer shape and an inset inner shape, both
 * from the subclass's createShape, and hit-tests with the same ring widened by 4 pixels.
 * addHandles creates five handles on the editor's handle layer, four corner resize handles and a
 * centre move handle; updateHandles keeps them placed and removeHandles takes them away.
 * updateLayout sizes the component from the record at the current zoom, and getAnchorPoint finds
 * where a line toward a target meets the inner shape.
 */
package app.annotation;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Point2D;

import javax.swing.JLayeredPane;

public abstract class RectangleAnnotation extends AnnotationComponent
{
  //----------------------------------------------------------------------
  public static final String TYPE_NAME = "Rectangle";

  //----------------------------------------------------------------------
  public void updateLayout()
  {
    // Size the component from the record, scaled by the current zoom.
    //
    AnnotationRecord record = getElement().getRecord();
    // A record of 100 by 60 at scale 1.5 gives 150 by 90, truncated toward zero.
    double zoom = getScale();
    int width = (int)((double)record.getWidth() * zoom);
    int height = (int)((double)record.getHeight() * zoom);
    setSize(width, height);

    // Handles are only repositioned while shown, since updateHandles reads the array.
    if(hasHandles())
      updateHandles();
  }

  //------------------------------------------------------------------------
  protected void repaintBounds()
  {
    // Unions all handle bounds, starting from the first; the array must be present and non-empty.
    int handlesLength = handles.length;
    JLayeredPane layeredPane = getEditor().getLayeredPane();
    Rectangle totalBounds = handles[0].getBounds();

    for(int i = 0; i < handlesLength; ++i)
    {
      AnnotationHandle handle = handles[i];

      if(i > 0)
        totalBounds.add(handle.getBounds());
    }

    layeredPane.repaint(totalBounds);
  }

  //------------------------------------------------------------------------
  protected RectangleAnnotation(DiagramEditor viewer)
  { super(viewer); }

  //------------------------------------------------------------------------
  public Dimension getMinimumSize()
  { return new Dimension(40, 40); }

  //------------------------------------------------------------------------
  protected void moveTo(int x, int y, boolean followsScroll)
  {
    if(!followsScroll)
    {
      // Checks against the diagram's content pane; they are not enforced.
      //
      ContentPanel contentPanel = getEditor().getContentPanel();

      if(x + getWidth() > contentPanel.getWidth() + contentPanel.getX())
      {
      }

      if(y + getHeight() > contentPanel.getHeight())
      {
      }
    }

    super.moveTo(x, y, followsScroll);

    // Handles follow the new location only when followsScroll is false.
    if(!followsScroll)
      updateHandles();
  }

  //------------------------------------------------------------------------
  protected void addHandles()
  {
    // Every corner handle gets this annotation as both its owner and its component.
    handles = new AnnotationHandle[5];
    int i = 0;

    handles[i++] = new NorthWestHandle(this, this);
    handles[i++] = new NorthEastHandle(this, this);

    handles[i++] = new SouthEastHandle(this, this);
    handles[i++] = new SouthWestHandle(this, this);

    handles[i++] = new CenterMoveHandle(this);

    // Handles are positioned before they join the layered pane, and the repaint afterwards covers
    // all of them.
    updateHandles();

    int handlesLength = handles.length;

    JLayeredPane layeredPane = getEditor().getLayeredPane();

    for(i = 0; i < handlesLength; ++i)
      layeredPane.add(handles[i], DiagramEditor.HANDLE_LAYER);

    repaintBounds();
  }

  //------------------------------------------------------------------------
  public void updateHandles()
  {
    int handlesLength = handles.length;

    for(int i = 0; i < handlesLength; ++i)
      handles[i].reposition();
  }

  //------------------------------------------------------------------------
  protected void removeHandles()
  {
    JLayeredPane layeredPane = getEditor().getLayeredPane();
    Rectangle totalBounds = null;
    int handlesLength = handles.length;

    for(int i = 0; i < handlesLength; ++i)
    {
      AnnotationHandle handle = handles[i];

      // Each handle is removed and its bounds are added to the repaint area. The array is then
      // dropped, so addHandles must run before the handles are used again.
      layeredPane.remove(handle);

      if(i == 0)
        totalBounds = handles[0].getBounds();
      else
        totalBounds.add(handle.getBounds());
    }

    layeredPane.repaint(totalBounds);
    handles = null;
  }

  //------------------------------------------------------------------------
  public final boolean contains(int x, int y)
  { return createOutline(4).contains(x, y); }

  //------------------------------------------------------------------------
  protected final void paintComponent(Graphics g)
  {
    // Fills the ring with the background colour; the finally block restores the caller's paint
    // even if fill throws.
    Graphics2D g2d = (Graphics2D)g;
    Paint savePaint = g2d.getPaint();
    g2d.setPaint(getBackground());

    try
    {
      g2d.fill(createOutline(0));
    }
    finally
    {
      g2d.setPaint(savePaint);
    }
  }

  //------------------------------------------------------------------------
  private Area createOutline(int hitMargin)
  {
    // The outline is the ring between an outer and an inner shape. hitMargin grows the outer
    // shape and shrinks the inner one, widening the hit area. Example: 100x60 at zoom 1 paints
    // outer (0,0,100,60) minus inner (4,4,92,52). contains() with 4 uses (-4,-4,108,68) minus
    // (8,8,84,44).
    int width = getWidth();
    int height = getHeight();

    Shape outer = createShape(0 - hitMargin,
                              0 - hitMargin,
                              width + hitMargin * 2,
                              height + hitMargin * 2);

    // The ring's thickness scales with zoom: at scale 2 the inner shape is inset 8 pixels.
    double zoomedMargin = MARGIN * getScale();
    Shape inner = createShape(zoomedMargin + hitMargin,
                              zoomedMargin + hitMargin,
                              width - (zoomedMargin * 2.0)
                                - hitMargin * 2,
                              height - (zoomedMargin * 2.0)
                                - hitMargin * 2);

    // Subtracting the inner shape leaves only the band.
    Area outline = new Area(outer);
    outline.subtract(new Area(inner));

    return outline;
  }

  //------------------------------------------------------------------------
  protected abstract Shape createShape(
                   double x,
                   double y,
                   double width,
                   double height);

  //------------------------------------------------------------------------
  protected final Point2D getAnchorPoint(AnchorTarget target)
  {
    Point2D nextPoint = null;
    // The search runs from this component's centre toward the target's centre, against the inner
    // shape inset by MARGIN without a zoom factor, in parent coordinates.
    Point2D farPoint = new Point2D.Double(
                           target.getX() + (target.getWidth() / 2.0),
                           target.getY() + (target.getHeight() / 2.0));
    Point2D currentPoint =
      new Point2D.Double(
        getX() + (getWidth() / 2.0),
        getY() + (getHeight() / 2.0));

    double distance = 0.0d;

    final Shape shape = createShape(
                              getX() + MARGIN,
                              getY() + MARGIN,
                              getWidth() - (MARGIN * 2.0),
                              getHeight() - (MARGIN * 2.0));
    boolean end = false;

    // Bisect towards the outline until the points are close enough.
    while(!end)
    {
      distance = GeometryUtil.distance(currentPoint, farPoint);

      if(distance <= 0.1d)
        end = true;
      else
      {
        nextPoint = GeometryUtil.pointBetween(
          currentPoint, farPoint, distance / 2.0d);

        // Only points inside the shape ever become currentPoint, and every later farPoint lies
        // outside it; the loop ends only when the two are within 0.1 of each other.
        if(shape.contains(nextPoint))
          currentPoint = nextPoint;
        else
          farPoint = nextPoint;
      }
    }

    // The result is in parent coordinates, like getX and getY.
    return currentPoint;
  }

  //------------------------------------------------------------------------
  private static final double MARGIN = 4.0;

  //------------------------------------------------------------------------
  private AnnotationHandle[] handles = null;
}
