package app.annotation;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * A toggle button showing only an icon; it shows the rollover look while it has the focus.
 */
public class IconToggleButton extends JToggleButton {

	public IconToggleButton(Icon icon) {
		super(icon);
		addFocusListener(new RolloverFocusListener());
	}
}
