/*
 * Palette delete button action that deletes the panel's current target annotation.
 */
package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteActionListener implements ActionListener {
	final ColorPalettePanel panel;

	DeleteActionListener(ColorPalettePanel colorPalettePanel) {
		this.panel = colorPalettePanel;
	}

	public void actionPerformed(ActionEvent e) {
		// Reads the target field directly, so setTarget must have been called first.
		panel.target.delete();
	}
}
