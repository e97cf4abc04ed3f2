/*
 * Draws a line annotation whose end carries a filled triangular arrowhead. The line body stops
 * slightly short of its end point, and the arrowhead triangle is then joined onto the line's area,
 * with its tip on the end point.
 */
package app.annotation;

import java.awt.Point;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class ArrowLine extends LineAnnotation {
	public static final String TYPE_NAME = "Arrow";

	public ArrowLine(DiagramEditor editor, Line2D node) {
		super(editor, node);
	}

	/**
	 * Shortens the drawn body by passing a distance 3 less than the full length, so the body does
	 * not run through the arrowhead's tip.
	 */
	@Override
	protected Point2D getEndPoint(Line2D line) {
		Point2D p1 = line.getP1();
		Point2D p2 = line.getP2();
		double length = GeometryUtil.distance(p1, p2);
		double bodyLength = length - 3;
		return GeometryUtil.pointBetween(p1, p2, bodyLength);
	}

	/**
	 * (overrides super) override the endpoint calculations to produce an arrow
	 * shape at the end of the rendered line.
	 */
	@Override
	protected Area toArea(Point offset, GeneralPath origin, int minX, int minY, Point p1) {
		Point2D lp2 = getLine().getP2();
		double thickness = getThickness();
		// p0 is the same object as p1, so the super call below receives p1 already moved to the
		// line's end point.
		Point p0 = p1;
		p0.setLocation(lp2);
		Area ret = super.toArea(offset, origin, minX, minY, p1);
		// The head scales with stroke thickness: a thickness of 2 gives a 10 by 10 arrowhead.
		ArrowHead head = new ArrowHead(p0, offset, 5d * thickness, 5d * thickness);
		GeneralPath path = new GeneralPath();
		Point p2 = head.getLeftPoint();
		// Subtracting minX and minY moves points into the area's local coordinates, matching the
		// super result.
		path.moveTo(p2.x - minX, p2.y - minY);
		p2 = head.getRightPoint();
		path.lineTo(p2.x - minX, p2.y - minY);
		path.lineTo(p0.x - minX, p0.y - minY);
		path.closePath();
		ret.add(new Area(path));
		return ret;
	}
}
