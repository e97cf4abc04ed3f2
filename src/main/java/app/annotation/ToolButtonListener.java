package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolButtonListener implements ActionListener {
	final ToolButton button;

	ToolButtonListener(ToolButton toolButton) {
		button = toolButton;
	}

	public void actionPerformed(ActionEvent e) {
		// clicking the button of the active tool returns to the select tool
		if (button.tool == button.diagram.getTool()) {
			button.resetToSelectTool();
		} else {
			// The same tool instance is installed each time, so the identity check recognises it
			// on the next click.
			button.diagram.setTool(button.tool);
		}
	}
}
