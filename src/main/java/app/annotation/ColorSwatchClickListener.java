/*
 * Selects its swatch on a left click; other mouse buttons are ignored.
 */
package app.annotation;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class ColorSwatchClickListener extends MouseAdapter {
	final ColorSwatch owner;

	ColorSwatchClickListener(ColorSwatch colorSwatch) {
		this.owner = colorSwatch;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			owner.select();
		}
	}
}
