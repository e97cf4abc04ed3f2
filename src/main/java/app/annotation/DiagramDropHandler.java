package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * A click that presses a shape button in also drops that shape on the selected diagram element.
 */
class DiagramDropHandler implements ActionListener {
	final RectangleTool tool;

	DiagramDropHandler(RectangleTool tool) {
		this.tool = tool;
	}

	public void actionPerformed(ActionEvent e) {
		if (tool.isSelected()) {
			SwingUtilities.invokeLater(new DropShapeTask(this));
		}
	}
}
