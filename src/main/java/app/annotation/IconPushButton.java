package app.annotation;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A push button showing only an icon; it shows the rollover look while it has the focus.
 */
public class IconPushButton extends JButton {

	public IconPushButton(Icon icon) {
		super(icon);
		addFocusListener(new RolloverFocusListener());
	}
}
