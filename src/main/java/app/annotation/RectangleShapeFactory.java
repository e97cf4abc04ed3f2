/*
 * Rectangle tool with a rectangle icon. It creates RectangleShapeNode components, reports their
 * type name, and builds a rectangle covering a component's position and size.
 */
package app.annotation;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

public class RectangleShapeFactory extends RectangleTool {
  public RectangleShapeFactory(DiagramEditor editor) {
    super(new ImageIcon(ResourceLoader.getInstance().getResource(
        "images/diagram_view/Rectangle36.png")), editor);
  }

  @Override
  protected AnnotationComponent createAnnotation(DiagramEditor editor) {
    return new RectangleShapeNode(editor);
  }

  @Override
  protected String getTypeName() {
    return RectangleShapeNode.RECTANGLE_NAME;
  }

  @Override
  protected Shape createShape(AnnotationComponent root) {
    // getX and getY are relative to the component's parent, so the rectangle is in the parent's
    // coordinates.
    return new Rectangle2D.Double(root.getX(),
        root.getY(), root.getWidth(),
        root.getHeight());
  }
}
