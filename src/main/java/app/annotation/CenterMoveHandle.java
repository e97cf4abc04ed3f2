/*
 * Handle placed at the center of an annotation that moves the annotation by dragging and centers
 * it on a left click. A press records the cursor's offset within the owner, each drag places the
 * owner so that offset stays under the cursor, and clearState drops the offset.
 */
package app.annotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

import javax.swing.SwingUtilities;

public class CenterMoveHandle extends ElementHandle {

	@Override
	protected void commit() {
		super.commit();
		// Resets the owner once the move has been committed.
		getOwner().reset();
	}

	protected CenterMoveHandle(AnnotationComponent owner) {
		super(owner);
		this.addMouseListener(new CenterAlignListener(this));
	}

	private Point dragOffset;

	/**
	 * (overrides super to store the mouse state) updates the base point on
	 * mouse press
	 */
	@Override
	protected final void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		dragOffset = e.getPoint();
		// Offset is stored in the owner's coordinates, so dragOwner needs a press first to have
		// set it.
		dragOffset = SwingUtilities.convertPoint(e.getComponent(), dragOffset, getOwner());
	}

	/** (overrides super) clears the base point */
	@Override
	protected final void clearState() {
		super.clearState();
		dragOffset = null;
	}

	@Override
	protected final void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		Stroke oldStroke = g2.getStroke();
		Paint oldPaint = g2.getPaint();
		try {
			g2.setStroke(new BasicStroke(1f));
			g2.setPaint(new Color(0, 0, 0));
			// Draws an X from corner to corner, inset 9.4 px from each edge; both lines use the
			// width, so the X fits a square handle.
			double w = 9.4;
			double a = w;
			double b = getWidth() - w;
			double k = 0.47;
			Line2D line = new Line2D.Double(a + k, a + k, b + k, b + k);
			g2.draw(line);
			line.setLine(a + k, b + k, b + k, a + k);
			g2.draw(line);
		} finally {
			g2.setPaint(oldPaint);
			g2.setStroke(oldStroke);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void dragOwner(int dx, int dy, Point dragPoint) {
		AnnotationComponent owner = getOwner();
		Point point = SwingUtilities.convertPoint(this, new Point(dragPoint), owner.getParent());
		int x = point.x - dragOffset.x;
		int y = point.y - dragOffset.y;
		// Clamps only at the top and left edges of the parent. Example: cursor at (50,40) in the
		// parent with offset (10,5) moves the owner to (40,35), while cursor (5,40) gives x 0.
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		owner.moveTo(x, y, false);
		owner.updateHandles();
	}

	/**
	 * (overrides super) Update this handle's location relative to the center of
	 * the owner.
	 */
	@Override
	public final void updateLocation() {
		AnnotationComponent owner = getOwner();
		// Centers the handle on the owner: owner x 100, width 60, handle width 20 gives x 100 + 30
		// - 10 = 120.
		setLocation(owner.getX() + owner.getWidth() / 2 - getWidth() / 2,
				owner.getY() + owner.getHeight() / 2 - getHeight() / 2);
	}
}
