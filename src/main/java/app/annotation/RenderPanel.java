package app.annotation;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Pads a list cell label; it takes the label's background so the selection colour spans the padding.
 */
class RenderPanel extends JPanel {
	RenderPanel(int padding) {
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(padding, padding, padding, padding));
	}

	void configure(JLabel label) {
		if (label.getParent() != this) {
			add(label, BorderLayout.CENTER);
		}
		setBackground(label.getBackground());
		setOpaque(label.isOpaque());
	}
}
