package app.annotation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * This class creates an icon in the shape of a square, and color determined by
 * the specified color.
 */
public class ColorSwatchIcon implements Icon {
    private Color color;

    /**
     * Instantiate a new ColorSwatchIcon with the color determined by the
     * specified Color.
     * 
     * @param color the color used to paint the square
     */
    public ColorSwatchIcon(Color color) {
        this.color = color;
    }

    /** {@inheritDoc} */
    @Override
    public int getIconHeight() {
        // The icon is a fixed 14 by 14 px.
        return 14;
    }

    /** {@inheritDoc} */
    @Override
    public int getIconWidth() {
        return 14;
    }

    /** {@inheritDoc} */
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {

        // The caller's colour is restored even if painting throws.
        final Color oldColor = g.getColor();
        try {
            g.setColor(color);
            final int w = this.getIconWidth();
            final int h = this.getIconHeight();
            g.fillRect(x, y, w, h);
            g.setColor(Color.BLACK);
            // drawRect covers width + 1 pixels, so w - 1 and h - 1 keep the black outline inside
            // the 14 by 14 square.
            g.drawRect(x, y, w - 1, h - 1);
        } finally {
            g.setColor(oldColor);
        }
    }
}
