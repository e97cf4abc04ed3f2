package app.annotation;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

/**
 * Tool that creates RectangleShapeNode annotations. Its icon resource is loaded when the tool is
 * constructed.
 */
public class RectangleShapeFactory extends RectangleTool {
  public RectangleShapeFactory(DiagramEditor paramDiagramEditor) {
    super(new ImageIcon(ResourceLoader.getInstance().getResource(
        "images/diagram_view/Rectangle36.png")), paramDiagramEditor);
  }

  @Override
  protected AnnotationComponent createAnnotation(DiagramEditor paramDiagramEditor) {
    return new RectangleShapeNode(paramDiagramEditor);
  }

  @Override
  protected String getTypeName() {
    // Same text as RectangleShapeNode.RECTANGLE_NAME.
    return "Rectangle";
  }

  /**
   * Outline taken from the component's bounds in its parent's coordinates.
   */
  @Override
  protected Shape createShape(AnnotationComponent paramAnnotationComponent) {
    return new Rectangle2D.Double(paramAnnotationComponent.getX(),
        paramAnnotationComponent.getY(), paramAnnotationComponent.getWidth(),
        paramAnnotationComponent.getHeight());
  }
}
