/*
 * Wraps a base icon and widens it by ten pixels per indent level. In left-to-right layouts the
 * base icon is drawn after that gap; otherwise it is drawn at the left edge with the gap to its
 * right. A null base icon has zero size and paints nothing.
 */
package app.annotation;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

class IndentedIcon implements Icon {
	Icon baseIcon;
	int indent;
	final FileChooserModel model;

	IndentedIcon(FileChooserModel model) {
		super();
		this.model = model;
		baseIcon = null;
		indent = 0;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (baseIcon == null) {
			return;
		}
		if (c.getComponentOrientation().isLeftToRight()) {
			baseIcon.paintIcon(c, g, x + indent * 10, y);
		} else {
			baseIcon.paintIcon(c, g, x, y);
		}
	}

	@Override
	public int getIconWidth() {
		if (baseIcon == null) {
			return 0;
		}
		// Indent 2 on a 16-pixel icon gives 36.
		return baseIcon.getIconWidth() + indent * 10;
	}

	@Override
	public int getIconHeight() {
		if (baseIcon == null) {
			return 0;
		}
		return baseIcon.getIconHeight();
	}
}
