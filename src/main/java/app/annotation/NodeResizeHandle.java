/*
 * Bottom-right grip for resizing an anchor node. Dragging grows or shrinks the node within limits
 * taken from its preferred size and its parent's bounds, refreshing the node while dragging. On
 * commit the new width and height are written as a fresh record through a database connection.
 */
package app.annotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.sql.Connection;
import java.sql.SQLException;

public class NodeResizeHandle extends AnnotationHandle {
	private Dimension cachedPreferredSize;
	private AnchorTarget node;

	@Override
	protected void refreshCache() {
		// Caches the node's preferred size; clearState drops it again.
		cachedPreferredSize = node.getPreferredSize();
	}

	@Override
	protected void clearState() {
		super.clearState();
		cachedPreferredSize = null;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Paint oldPaint = g2.getPaint();
		Stroke oldStroke = g2.getStroke();
		try {
			g2.setPaint(new Color(98, 98, 98));
			g2.setStroke(new BasicStroke(1f));
			Line2D line = new Line2D.Double();
			double spacing = 3.3;
			int w = this.getWidth();
			int h = this.getHeight();
			// Five diagonal strokes from the bottom edge to the right edge, offsets 0, 3.3, 6.6,
			// 9.9 and 13.2, form the grip pattern.
			for (int i = 0; i < 5; i++) {
				double p = i * spacing;
				line.setLine(p, h, w, p);
				g2.draw(line);
			}
		} finally {
			g2.setPaint(oldPaint);
			g2.setStroke(oldStroke);
		}
	}

	/**
	 * Stores the node's new size.
	 */
	@Override
	protected final void commit() {
		// Only the width, height and dirty flag are set on a newly created record before it is
		// saved.
		AnnotationRecord record = node.getEditor().getContent().createRecord();
		record.setWidth(node.getWidth());
		record.setHeight(node.getHeight());
		record.setDirty(true);
		try {
			Connection conn = ConnectionProvider.getConnection();

			// With no connection the save is skipped silently; an opened connection is closed in
			// any case, and a SQLException goes to the provider's error handler.
			if (null != conn) {
				try {
					record.save(conn);
				} finally {
					conn.close();
				}
			}
		} catch (SQLException ex) {
			ConnectionProvider.handleError(ex);
		}
	}

	protected final AnchorTarget getNode() {
		return node;
	}

	/**
	 * Constructor. Instantiate a new NodeResizeHandle
	 * 
	 * @param node
	 *            This handle will operate on the specified node component
	 */
	public NodeResizeHandle(AnchorTarget node) {
		this.node = node;
		// The handle is 18 by 18 pixels, which fixes its corner placement in updateLocation.
		setSize(18, 18);
	}

	@Override
	protected void mouseDragged(MouseEvent e) {
		// Revalidates and refreshes the node after each drag step so its contents follow the new
		// size.
		super.mouseDragged(e);
		node.validate();
		node.refresh();
	}

	@Override
	protected void resize(int dx, int dy, Point dragPoint) {
		int newWidth = node.getWidth() + dx;
		int newHeight = node.getHeight() + dy;

		Dimension preferredSize = node.getPreferredSize();
		// The preferred width is the minimum, but the parent cap below comes after it and wins.
		// Example: parent width 200, x 150, requested 80 becomes 50.
		if (newWidth < preferredSize.width) {
			newWidth = preferredSize.width;
		}

		Container parent = node.getParent();
		int x = node.getX();
		int parentWidth = parent.getWidth();
		if (x + newWidth > parentWidth) {
			newWidth = parentWidth - x;
		}
		int y = node.getY();
		int parentHeight = parent.getHeight();
		if (y + newHeight > parentHeight) {
			newHeight = parentHeight - y;
		}
		// The height is capped to the parent first and then raised to the preferred height, so
		// here the minimum wins. Example: parent height 100, y 90, preferred 30 gives 30.
		if (newHeight < preferredSize.height) {
			newHeight = preferredSize.height;
		}
		node.setSize(newWidth, newHeight);

		// Repaints the node's area plus 4 px on each side so the handles painted around the node
		// are redrawn.
		int margin = 4;
		node.getParent().repaint(
				node.getX() - margin,
				node.getY() - margin,
				node.getWidth() + (margin * 2),
				node.getHeight() + (margin * 2));
	}

	@Override
	public void updateLocation() {
		// Keeps the handle's bottom-right corner on the node's bottom-right corner.
		setLocation(
				node.getX() + node.getWidth() - getWidth(),
				node.getY() + node.getHeight() - getHeight());
	}

	@Override
	protected int getHandleSize() {
		return 5;
	}
}
