package app.annotation;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Plane geometry of the line and shape annotations.
 */
final class GeometryUtil {

	private GeometryUtil() {
	}

	static double distance(Point2D a, Point2D b) {
		return a.distance(b);
	}

	/**
	 * The point d away from a toward b. When a equals b there is no direction, and a is returned.
	 */
	static Point2D pointBetween(Point2D a, Point2D b, double d) {
		double length = a.distance(b);
		if (length == 0.0) {
			return new Point2D.Double(a.getX(), a.getY());
		}
		double t = d / length;
		return new Point2D.Double(a.getX() + (b.getX() - a.getX()) * t, a.getY() + (b.getY() - a.getY()) * t);
	}

	static Point toPoint(Point2D p) {
		return new Point((int) Math.round(p.getX()), (int) Math.round(p.getY()));
	}
}
