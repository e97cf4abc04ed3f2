package app.annotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * Shows the diagram picture (the editor's zoom is 1.0), with an outline round the selected element.
 */
public class BaseContainer extends JPanel {
	private Image image;
	private Rectangle highlight;

	public BaseContainer() {
		super(null);
		setBackground(Color.WHITE);
	}

	void setImage(Image image) {
		this.image = image;
		revalidate();
		repaint();
	}

	/** The outline in content coordinates, or null for none. */
	void setHighlight(Rectangle highlight) {
		this.highlight = highlight;
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		if (image == null) {
			return new Dimension(0, 0);
		}
		return new Dimension(image.getWidth(null), image.getHeight(null));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image != null) {
			g.drawImage(image, 0, 0, null);
		}
		if (highlight != null) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setColor(Color.BLUE);
			g2.setStroke(new BasicStroke(2f));
			g2.draw(highlight);
		}
	}
}
