/*
 * Rectangle annotation whose shape is a plain rectangle built from the given bounds;
 * RECTANGLE_NAME is the type name that RectangleShapeFactory reports.
 */
package app.annotation;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class RectangleShapeNode extends RectangleAnnotation {
  public static final String RECTANGLE_NAME = "Rectangle";

  public RectangleShapeNode(DiagramEditor editor) {
    super(editor);
  }

  @Override
  protected Shape createShape(double x, double y,
      double width, double height) {
    return new Rectangle2D.Double(x, y, width,
        height);
  }
}
