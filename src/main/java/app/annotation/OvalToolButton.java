/*
 * Toolbar toggle that creates oval annotations, supplying the ellipse icon, the oval type name and
 * an elliptical preview shape.
 */
package app.annotation;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import javax.swing.ImageIcon;

public class OvalToolButton extends RectangleTool {

	public OvalToolButton(DiagramEditor editor) {
		super(new ImageIcon(ResourceLoader.getInstance().getResource(
				"images/diagram_view/Ellipse36.png")), editor);
	}

	@Override
	protected AnnotationComponent createAnnotation(DiagramEditor editor) {
		return new OvalShape(editor);
	}

	@Override
	protected String getTypeName() {
		return OvalShape.OVAL_NAME;
	}

	@Override
	protected Shape createShape(AnnotationComponent root) {
		// The ellipse uses the root's position and size, so it sits in the root's parent
		// coordinates rather than its own.
		return new Ellipse2D.Double(
				root.getX(),
				root.getY(),
				root.getWidth(),
				root.getHeight());
	}
}
