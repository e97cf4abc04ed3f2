package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * A click on a shape button also drops that shape on the selected diagram element.
 */
class DiagramDropHandler implements ActionListener {
	final RectangleTool editor;

	DiagramDropHandler(RectangleTool tool) {
		this.editor = tool;
	}

	public void actionPerformed(ActionEvent e) {
		SwingUtilities.invokeLater(new DropShapeTask(this));
	}
}
