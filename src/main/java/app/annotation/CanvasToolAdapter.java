/*
 * Provides empty implementations of every CanvasTool method so a tool overrides only the events it
 * needs.
 */
package app.annotation;

import java.awt.event.MouseEvent;

public class CanvasToolAdapter implements CanvasTool {

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public boolean deleteElement(AnnotationComponent element) {
		// Declines deletion by default; DeleteTool overrides this, deletes the element and returns
		// true.
		return false;
	}

	@Override
	public void activate() {
	}

	@Override
	public void deactivate() {
	}

	@Override
	public void mouseReleasedOn(MouseEvent e, EditorTarget target) {
	}

	@Override
	public void mousePressedOn(MouseEvent e, EditorTarget target) {
	}
}
