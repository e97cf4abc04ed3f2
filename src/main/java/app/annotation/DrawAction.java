package app.annotation;

import java.awt.Point;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * A tool button that draws one kind of annotation: a press starts it in the editor's top layer, a
 * drag shapes it, and a release saves it.
 */
public abstract class DrawAction extends ToolButton {
	private AnnotationComponent component;

	protected DrawAction(Icon icon, DiagramEditor editor) {
		super(icon, editor);
	}

	@Override
	protected CanvasTool createTool() {
		return new DrawTool(this);
	}

	AnnotationComponent getComponent() {
		return component;
	}

	protected abstract AnnotationComponent createAnnotation(DiagramEditor editor);

	protected abstract String getTypeName();

	protected abstract boolean begin(Point p);

	protected abstract void dragTo(Point p);

	protected boolean canDrag() {
		return true;
	}

	protected void enforceMinimumSize() {
	}

	/** The outline of a drawn annotation. */
	protected Shape createShape(AnnotationComponent root) {
		return root.getBounds();
	}

	private Point toLayer(MouseEvent e) {
		return SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), getDiagram().getLayeredPane());
	}

	void press(MouseEvent e) {
		Point p = toLayer(e);
		// begin comes first: createAnnotation may read what it made.
		if (begin(p)) {
			component = createAnnotation(getDiagram());
			getDiagram().getLayeredPane().add(component, DiagramEditor.TOP_LAYER);
			dragTo(p);
		}
	}

	void drag(MouseEvent e) {
		if (component != null && canDrag()) {
			dragTo(toLayer(e));
		}
	}

	void release(MouseEvent e) {
		if (component != null) {
			addShape(component);
			reset();
		}
	}

	/**
	 * Saves a new annotation: its record in unzoomed units, then whatever commit adds.
	 */
	void addShape(AnnotationComponent shape) {
		component = shape;
		enforceMinimumSize();
		DiagramEditor editor = getDiagram();
		double zoom = editor.getZoom();
		AnnotationRecord record = new AnnotationRecord();
		record.setId(UniqueIdGenerator.nextId("Annotation"));
		record.setType(getTypeName());
		record.setWidth((int) (shape.getWidth() / zoom));
		record.setHeight((int) (shape.getHeight() / zoom));
		record.setTargetDiagram(editor.getContent().getDiagram().getId());
		Annotation annotation = new Annotation(record);
		shape.element = annotation;
		Connection db = ConnectionProvider.getConnection();
		if (db != null) {
			try {
				record.insert(db);
				commit(record, db, annotation);
				// commit may have reshaped it (a click without a drag makes a default line)
				record.setWidth((int) (shape.getWidth() / zoom));
				record.setHeight((int) (shape.getHeight() / zoom));
				record.save(db);
			} catch (SQLException ex) {
				ConnectionProvider.handleError(ex);
			} finally {
				AnnotationComponent.close(db);
			}
		}
		editor.getContent().getAnnotationSet().setModified(true);
		shape.repaint();
	}

	protected void commit(AnnotationRecord record, Connection db, Annotation annotation) throws SQLException {
		record.save(db);
	}

	protected void reset() {
		component = null;
	}

	void refresh() {
		getDiagram().getLayeredPane().repaint();
	}
}
