/*
 * Contract for a diagram canvas tool: it receives mouse events, with or without a hit target,
 * handles element deletion and is told when it becomes active or inactive.
 */
package app.annotation;

import java.awt.event.MouseEvent;

public interface CanvasTool {

	void mouseReleased(MouseEvent e);

	void mousePressed(MouseEvent e);

	void mouseDragged(MouseEvent e);

	boolean deleteElement(AnnotationComponent element);

	void deactivate();

	void activate();

	void mousePressedOn(MouseEvent e, EditorTarget target);

	void mouseReleasedOn(MouseEvent e, EditorTarget target);
}
