/*
 * Moves an annotation by dragging its handle and saves the annotation's size once the gesture
 * commits. A press stores the start point. Each drag passes the offset from that start to drag,
 * which by default moves the owning component through dragOwner. commit opens a connection, lets
 * save write the record, then marks the diagram's annotation set as modified.
 */
package app.annotation;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * A handle that edits an annotation: drags go to drag/dragOwner, and a release saves the
 * annotation's record.
 */
public abstract class ElementHandle extends AnnotationHandle {
	private final AnnotationComponent component;
	/**
	 * Set only by press, so a drag must follow a press on this handle.
	 */
	private Point start;

	protected ElementHandle(AnnotationComponent component) {
		this.component = component;
	}

	AnnotationComponent getOwner() {
		return component;
	}

	AnnotationComponent getComponent() {
		return component;
	}

	/** The event point in the handle's own coordinates, so drag offsets are incremental. */
	protected Point toScreen(MouseEvent e) {
		return e.getPoint();
	}

	protected void press(MouseEvent e) {
		start = toScreen(e);
	}

	@Override
	protected void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		press(e);
	}

	@Override
	protected void mouseDragged(MouseEvent e) {
		Point p = toScreen(e);
		// The offset is measured from the press point, not from the previous drag event.
		drag(p.x - start.x, p.y - start.y, e.getPoint());
	}

	protected void drag(int dx, int dy, Point point) {
		dragOwner(dx, dy, point);
	}

	protected void dragOwner(int dx, int dy, Point point) {
		component.moveTo(component.getX() + dx, component.getY() + dy, false);
	}

	@Override
	protected void commit() {
		Connection db = ConnectionProvider.getConnection();
		if (db != null) {
			try {
				save(component.getElement().getRecord(), db);
			} catch (SQLException e) {
				ConnectionProvider.handleError(e);
			} finally {
				AnnotationComponent.close(db);
			}
		}
		// Runs even when no connection was available or the save failed.
		component.getEditor().getContent().getAnnotationSet().setModified(true);
	}

	protected void save(AnnotationRecord record, Connection db) throws SQLException {
		// Divides by the component's scale so the record holds unzoomed units; for example, a
		// width of 300 at scale 1.5 is stored as 200.
		double zoom = component.getScale();
		record.setWidth((int) (component.getWidth() / zoom));
		record.setHeight((int) (component.getHeight() / zoom));
		record.save(db);
	}
}
