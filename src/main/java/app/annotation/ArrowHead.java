package app.annotation;

import java.awt.Point;

/**
 * The two back corners of an arrow head: from the tip, height back toward the base and width to
 * each side. Left and right are taken from the same normal, so two heads built from opposite ends
 * of a line give a path (left, right, other left, other right) that does not cross itself.
 */
class ArrowHead {
	private final Point left;
	private final Point right;

	ArrowHead(Point tip, Point base, double width, double height) {
		double dx = tip.x - base.x;
		double dy = tip.y - base.y;
		double length = Math.sqrt(dx * dx + dy * dy);
		double ux = length == 0.0 ? 0.0 : dx / length;
		double uy = length == 0.0 ? 0.0 : dy / length;
		double nx = -uy;
		double ny = ux;
		left = new Point((int) Math.round(tip.x - ux * height + nx * width),
				(int) Math.round(tip.y - uy * height + ny * width));
		right = new Point((int) Math.round(tip.x - ux * height - nx * width),
				(int) Math.round(tip.y - uy * height - ny * width));
	}

	Point getLeftPoint() {
		return new Point(left);
	}

	Point getRightPoint() {
		return new Point(right);
	}
}
