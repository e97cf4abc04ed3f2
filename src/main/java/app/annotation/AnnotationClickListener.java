package app.annotation;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A press on an annotation: the active tool may delete it; otherwise it becomes the selected one.
 */
class AnnotationClickListener extends MouseAdapter {
	final AnnotationComponent component;

	AnnotationClickListener(AnnotationComponent component) {
		this.component = component;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		DiagramEditor editor = component.getEditor();
		if (!editor.getTool().deleteElement(component)) {
			editor.selectAnnotation(component);
		}
	}
}
