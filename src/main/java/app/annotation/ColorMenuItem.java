/*
 * Menu item labelled with a square swatch icon of its color, exposing that color through
 * ColorProvider.
 */
package app.annotation;

import java.awt.Color;

import javax.swing.JMenuItem;

public class ColorMenuItem extends JMenuItem implements ColorProvider {
	private Color color;

	public Color getColor() {
		return color;
	}

	public ColorMenuItem(Color color, String text) {
		super(text, new ColorSwatchIcon(color));
		this.color = color;
	}
}
