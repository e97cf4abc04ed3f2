/*
 * Forwards the press, drag and release events it receives to the same-named methods of one
 * AnnotationHandle. Drags arrive only if it is also added as a mouse motion listener.
 */
package app.annotation;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * Feeds a handle's press, drag and release hooks.
 */
class HandleMouseListener extends MouseInputAdapter {
	final AnnotationHandle handle;

	HandleMouseListener(AnnotationHandle handle) {
		this.handle = handle;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		handle.mousePressed(e);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		handle.mouseDragged(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		handle.mouseReleased(e);
	}
}
