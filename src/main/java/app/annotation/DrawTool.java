package app.annotation;

import java.awt.event.MouseEvent;

/**
 * The tool of a drawing button: press, drag and release draw its annotation.
 */
class DrawTool extends CanvasToolAdapter {
	final DrawAction action;

	DrawTool(DrawAction action) {
		this.action = action;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		action.press(e);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		action.drag(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		action.release(e);
	}
}
