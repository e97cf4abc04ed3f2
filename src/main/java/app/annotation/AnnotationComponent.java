/*
 * Abstract Swing component for an annotation drawn over the diagram. Subclasses supply the
 * handles, layout and anchor points; this class places the annotation relative to the viewport and
 * zoom, and rebinds it to the element under its centre. It also writes the change through a
 * connection from ConnectionProvider, closes that connection, and marks the editor's annotation
 * set modified. Moves and layout refreshes fire the property change named by
 * ConnectorPointer.MOVED_PROPERTY.
 */
package app.annotation;

import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.swing.JComponent;

/**
 * An annotation drawn over the diagram, in the editor's layered pane. Its Annotation holds the
 * record it is saved as.
 */
public abstract class AnnotationComponent extends JComponent {
	private final DiagramEditor editor;
	/** Set by the tool that draws the annotation. */
	Annotation element;
	/**
	 * True from a completed addHandles until the next removeHandles.
	 */
	private boolean handlesVisible = false;

	protected AnnotationComponent(DiagramEditor editor) {
		this.editor = editor;
		// One of the palette's colours, so the palette finds its swatch.
		setBackground(new Color(0xFF7155));
		addMouseListener(new AnnotationClickListener(this));
	}

	public DiagramEditor getEditor() {
		return editor;
	}

	public Annotation getElement() {
		return element;
	}

	double getScale() {
		return editor.getZoom();
	}

	double getThickness() {
		// The stroke grows with zoom: at zoom 1.5 it is 3.0.
		return 2.0 * getScale();
	}

	boolean hasHandles() {
		return handlesVisible;
	}

	void setHandlesVisible(boolean visible) {
		// Repeated calls with the same value do nothing, so each of addHandles and removeHandles
		// runs once per change; the flag is set after adding and cleared before removing.
		if (visible != handlesVisible) {
			if (visible) {
				addHandles();
				handlesVisible = true;
			} else {
				handlesVisible = false;
				removeHandles();
			}
		}
	}

	protected abstract void addHandles();

	protected abstract void removeHandles();

	protected abstract void repaintBounds();

	public abstract void updateHandles();

	public abstract void updateLayout();

	protected abstract Point2D getAnchorPoint(AnchorTarget target);

	/**
	 * followsScroll is true when the move follows a scroll, false for a move by the user.
	 */
	protected void moveTo(int x, int y, boolean followsScroll) {
		Point old = getLocation();
		setLocation(x, y);
		firePropertyChange(ConnectorPointer.MOVED_PROPERTY, old, getLocation());
	}

	void refreshLayout() {
		repaint();
		// The old value is null so the event still fires when the location is unchanged, since
		// property change support drops events whose old and new values are equal and non-null.
		firePropertyChange(ConnectorPointer.MOVED_PROPERTY, null, getLocation());
	}

	protected void clearState() {
	}

	/**
	 * Binds the annotation to the element under it, when that is another element than before.
	 */
	void reset() {
		// The centre in layered-pane coordinates is turned into content coordinates: centre
		// (100,50), view position (200,0) and viewport at (10,20) give (290,30).
		Point p = new Point(getX() + getWidth() / 2, getY() + getHeight() / 2);
		Point view = editor.getContentPanel().getViewPosition();
		ViewportWrapper viewport = editor.getViewport();
		p.translate(view.x - viewport.getX(), view.y - viewport.getY());
		HitElement h = findTarget(editor, p);
		Annotation annotation = getElement();
		// A miss (null) or the same element leaves the binding, the record and the modified flag
		// untouched.
		if (h != null && h != annotation.getElement()) {
			annotation.setElement(h);
			annotation.getRecord().setModelId(h.getBounds().getId());
			// With no connection the save is skipped, but the set is still marked modified.
			Connection db = ConnectionProvider.getConnection();
			if (db != null) {
				try {
					annotation.getRecord().save(db);
				} catch (SQLException e) {
					ConnectionProvider.handleError(e);
				} finally {
					// The connection is closed whether or not the save succeeded; SQL errors go to
					// ConnectionProvider.handleError and are not thrown.
					close(db);
				}
			}
			editor.getContent().getAnnotationSet().setModified(true);
		}
	}

	/**
	 * Centres the annotation over the element it is bound to.
	 */
	void alignCenter() {
		HitElement h = getElement().getElement();
		if (h != null) {
			ItemBounds bounds = h.getBounds();
			double zoom = editor.getZoom();
			ViewportWrapper viewport = editor.getViewport();
			Point view = editor.getContentPanel().getViewPosition();
			// The element's centre in unzoomed content coordinates is scaled, then moved back by
			// the inverse of reset's translation, less half this component's size: x 40, width 20
			// gives i 50, and zoom 2, view x 30, viewport x 10 give 80 minus half the width.
			int i = bounds.getX() + bounds.getWidth() / 2;
			int j = bounds.getY() + bounds.getHeight() / 2;
			setLocation((int) (-view.x + viewport.getX() + i * zoom - getWidth() / 2),
					(int) (-view.y + viewport.getY() + j * zoom - getHeight() / 2));
			// setLocation fires no moved event itself, so handles and listeners are updated
			// afterwards.
			updateHandles();
			refreshLayout();
		}
	}

	protected HitElement findTarget(DiagramEditor editor, Point point) {
		return editor.hitTest(point);
	}

	protected void savePoints(AnnotationRecord record, Connection db) throws SQLException {
	}

	public void delete() {
		// Handles go first; the parent then repaints the old bounds, because removing the child
		// does not erase its pixels.
		setHandlesVisible(false);
		Container parent = getParent();
		if (parent != null) {
			Rectangle bounds = getBounds();
			parent.remove(this);
			parent.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		Connection db = ConnectionProvider.getConnection();
		if (db != null) {
			try {
				delete(db);
			} catch (SQLException e) {
				ConnectionProvider.handleError(e);
			} finally {
				close(db);
			}
		}
		editor.getContent().getAnnotationSet().setModified(true);
	}

	protected void delete(Connection db) throws SQLException {
		// Deletes the row by the record's Id; subclasses can override this to remove more.
		PreparedStatement statement = db.prepareStatement("DELETE FROM Annotation WHERE Id=?");
		try {
			statement.setInt(1, getElement().getRecord().getId());
			statement.executeUpdate();
		} finally {
			statement.close();
		}
	}

	/**
	 * Close errors are handled here rather than thrown, so a close in a finally block does not
	 * replace an earlier error.
	 */
	static void close(Connection db) {
		try {
			db.close();
		} catch (SQLException e) {
			ConnectionProvider.handleError(e);
		}
	}
}
