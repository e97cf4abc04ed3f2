/*
 * Keeps floating annotations in place over the diagram while it scrolls: on each move of the
 * watched component, every annotation in the editor's top layer shifts by the same offset.
 */
package app.annotation;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * When the diagram scrolls, its content panel moves; the annotations move with it.
 */
class ScrollFollower extends ComponentAdapter {
	final DiagramEditor editor;
	private Point last;

	ScrollFollower(DiagramEditor editor) {
		this.editor = editor;
		this.last = editor.getContentPanel().getLocation();
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		Point now = e.getComponent().getLocation();
		int dx = now.x - last.x;
		int dy = now.y - last.y;
		// Storing the new location means each event adds only its own offset; the first event is
		// measured from the content panel's location at construction.
		last = now;
		for (Component c : editor.getLayeredPane().getComponentsInLayer(DiagramEditor.TOP_LAYER)) {
			if (c instanceof AnnotationComponent) {
				AnnotationComponent annotation = (AnnotationComponent) c;
				annotation.moveTo(annotation.getX() + dx, annotation.getY() + dy, true);
				annotation.updateLayout();
			}
		}
	}
}
