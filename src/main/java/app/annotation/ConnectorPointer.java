package app.annotation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * Draws a translucent triangle from the source's anchor point to a short segment on the side of
 * the target that faces the source. It follows both components as they move.
 */
public class ConnectorPointer extends JComponent {
	public static final String MOVED_PROPERTY = "moved";
	private AnnotationComponent source;
	private AnchorTarget target;

	/**
	 * Always returns false, so the pointer never takes mouse events and clicks reach the
	 * components beneath it.
	 */
	@Override
	public boolean contains(int x, int y) {
		return false;
	}

	public ConnectorPointer(AnnotationComponent source, AnchorTarget target) {
		this.source = source;
		this.target = target;
		OwnerMovedListener movedListener = new OwnerMovedListener(this);
		this.source.addPropertyChangeListener(MOVED_PROPERTY, movedListener);
		// The target listener is registered for every property, so OwnerMovedListener must filter
		// by name.
		this.target.addPropertyChangeListener(movedListener);
	}

	private Point2D anchor = new Point2D.Double();
	private Point p1 = new Point();
	private Point p2 = new Point();

	/**
	 * Recomputes anchor, p1 and p2 in parent coordinates and sizes this component to enclose them.
	 * paintComponent reads these fields, so they must be current before painting.
	 */
	public void updateGeometry() {
		int ownerX = source.getX();
		int ownerY = source.getY();
		int ownerWidth = source.getWidth();
		int ownerHeight = source.getHeight();
		Point2D newAnchor = source.getAnchorPoint(target);
		double anchorX = newAnchor.getX();
		double anchorY = newAnchor.getY();
		int ownerRight = ownerX + ownerWidth;
		int ownerBottom = ownerY + ownerHeight;
		int targetX = target.getX();
		int targetY = target.getY();
		int targetWidth = target.getWidth();
		int targetHeight = target.getHeight();
		int targetCenterX = targetX + targetWidth / 2;
		int targetCenterY = targetY + targetHeight / 2;
		int targetRight = targetX + targetWidth;
		int targetBottom = targetY + targetHeight;
		anchor.setLocation(anchorX, anchorY);
		// k is the length of the segment on the target's edge. k / 2 is integer division, giving
		// 16, so a centre of 100 gives a segment from 84 to 116.
		int k = 33;
		if (targetRight <= ownerX) {
			// (1) The target lies to the left of the source.

			// choose the edge of the target that faces the source by
			// comparing the horizontal and vertical gaps
			if (targetY >= ownerBottom) {
				// target is also below: choose between its right and top edges
				if (ownerX - targetRight >= targetY - ownerBottom) {
					// project onto the right edge
					p1.setLocation(targetRight, targetCenterY - k / 2);
					p2.setLocation(targetRight, targetCenterY + k / 2);
				} else {
					// project onto the top edge
					p1.setLocation(targetCenterX - k / 2, targetY);
					p2.setLocation(targetCenterX + k / 2, targetY);
				}
			} else if (targetBottom <= ownerY) {
				// target is also above: choose between its right and bottom edges
				if (ownerX - targetRight >= ownerY - targetBottom) {
					// project onto the right edge
					p1.setLocation(targetRight, targetCenterY - k / 2);
					p2.setLocation(targetRight, targetCenterY + k / 2);
				} else {
					// project onto the bottom edge
					p1.setLocation(targetCenterX - k / 2, targetBottom);
					p2.setLocation(targetCenterX + k / 2, targetBottom);
				}
			} else {
				// unambiguous projection onto the right edge
				p1.setLocation(targetRight, targetCenterY - k / 2);
				p2.setLocation(targetRight, targetCenterY + k / 2);
			}
		} else if (targetX >= ownerRight) {
			// (2) The target lies to the right of the source.
			if (targetBottom <= ownerY) {
				// target is also above: choose between its left and bottom edges
				if (targetX - ownerRight >= ownerY - targetBottom) {
					// project onto the left edge
					p1.setLocation(targetX, targetCenterY - k / 2);
					p2.setLocation(targetX, targetCenterY + k / 2);
				} else {
					// project onto the bottom edge
					p1.setLocation(targetCenterX - k / 2, targetBottom);
					p2.setLocation(targetCenterX + k / 2, targetBottom);
				}
			} else if (targetY >= ownerBottom) {
				// target is also below: choose between its left and top edges
				if (targetX - ownerRight >= targetY - ownerBottom) {
					// project onto the left edge
					p1.setLocation(targetX, targetCenterY - k / 2);
					p2.setLocation(targetX, targetCenterY + k / 2);
				} else {
					// project onto the top edge
					p1.setLocation(targetCenterX - k / 2, targetY);
					p2.setLocation(targetCenterX + k / 2, targetY);
				}
			} else {
				// unambiguous projection onto the left edge
				p1.setLocation(targetX, targetCenterY - k / 2);
				p2.setLocation(targetX, targetCenterY + k / 2);
			}
		} else if (targetY >= ownerBottom) {
			// (3) the target lies below the source: project onto its top edge
			p1.setLocation(targetCenterX - k / 2, targetY);
			p2.setLocation(targetCenterX + k / 2, targetY);
		} else {
			// (4) otherwise project onto the target's bottom edge
			p1.setLocation(targetCenterX - k / 2, targetBottom);
			p2.setLocation(targetCenterX + k / 2, targetBottom);
		}
		// The bounds start as an empty rectangle at the truncated anchor and grow to include both
		// segment ends.
		Rectangle bounds = new Rectangle(new Point((int) anchor.getX(), (int) anchor.getY()));
		bounds.add(p1);
		bounds.add(p2);
		this.setBounds(bounds);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Color color = target.getBackground();
		// An alpha of 180 out of 255 keeps the target's colour but lets the content beneath show
		// through.
		g2.setPaint(new Color(color.getRed(), color.getGreen(), color.getBlue(), 180));

		GeneralPath path = new GeneralPath();
		int offsetX = this.getX();
		int offsetY = this.getY();
		// The points are in parent coordinates. Subtracting this component's origin converts them
		// to local painting coordinates.
		path.moveTo((float) anchor.getX() - offsetX, (float) anchor.getY() - offsetY);
		path.lineTo(p1.x - offsetX, p1.y - offsetY);
		path.lineTo(p2.x - offsetX, p2.y - offsetY);
		path.closePath();
		g2.fill(path);
	}
}
