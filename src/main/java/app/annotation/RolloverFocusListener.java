/*
 * Mirrors keyboard focus into a button's rollover state, so a focused button looks hovered until
 * focus leaves. Other event sources are ignored.
 */
package app.annotation;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractButton;

class RolloverFocusListener implements FocusListener {
	@Override
	public void focusLost(FocusEvent e) {
		if (e.getSource() instanceof AbstractButton) {
			((AbstractButton) e.getSource()).getModel().setRollover(false);
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		if (e.getSource() instanceof AbstractButton) {
			((AbstractButton) e.getSource()).getModel().setRollover(true);
		}
	}
}
