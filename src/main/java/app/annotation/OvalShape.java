/*
 * Rectangle annotation variant whose drawn shape is the ellipse inscribed in its bounds.
 */
package app.annotation;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

public class OvalShape extends RectangleAnnotation {
	public static final String OVAL_NAME = "Oval";

	public OvalShape(DiagramEditor editor) {
		super(editor);
	}

	@Override
	protected Shape createShape(double x, double y, double width, double height) {
		// The ellipse fills the given bounds exactly, the same box the rectangle would use.
		return new Ellipse2D.Double(x, y, width, height);
	}
}
