/*
 * Left-clicking a center move handle asks that handle's annotation to align itself to the center;
 * other mouse buttons are ignored.
 */
package app.annotation;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class CenterAlignListener extends MouseAdapter {
	final CenterMoveHandle owner;

	CenterAlignListener(CenterMoveHandle centerMoveHandle) {
		this.owner = centerMoveHandle;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			owner.getOwner().alignCenter();
		}
	}
}
