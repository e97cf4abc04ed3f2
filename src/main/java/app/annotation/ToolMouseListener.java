package app.annotation;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * Hands the diagram's mouse presses, drags and releases to the editor's active tool.
 */
class ToolMouseListener extends MouseInputAdapter {
	final DiagramEditor editor;

	ToolMouseListener(DiagramEditor editor) {
		this.editor = editor;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		editor.getTool().mousePressed(e);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		editor.getTool().mouseDragged(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		editor.getTool().mouseReleased(e);
	}
}
